/*
 * Adapts a Vungle interstitial for inspection. The constructor fetches the Vungle interstitial
 * config from AdapterManager, and attachAdObject binds adInfo to a VungleInterstitialWrapper2 that
 * carries the tracker factory. getAdContent locates the VungleActivity showing the ad, attaches it
 * to adInfo, and starts an asynchronous WebView search inside it, passing each view found to
 * viewTracker. getAdJson offers the adapter listener's ad data when it is a JSONObject, and
 * refresh reloads the config.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.vungle.warren.ui.VungleActivity;

import org.json.JSONObject;

public class VungleInterstitialAdapter2 extends BaseAd {

    public final String activityName;
    public final AdvertisementTracker factory;
    public InterstitialConfig3 vungleWrapper;

    public VungleInterstitialAdapter2(@NonNull AdEventReporter adHelper,
                                      @Nullable AHListener listener,
                                      @Nullable AdCallback blockHandler,
                                      @NonNull AdRequestInfo adInfo,
                                      @NonNull AdvertisementTracker factory,
                                      @NonNull Object adObject) {
        super(adHelper, listener, blockHandler, adInfo, adObject, AdFormat.INTERSTITIAL, null);
        // getAdContent checks that this class is available before it touches VungleActivity, and returns
        // null when the class is not present.
        this.activityName = "com.vungle.warren.ui.VungleActivity";
        this.factory = factory;
        // vungleWrapper is loaded before initialize runs, and attachWebView dereferences it.
        this.loadVungleWrapper();
        initialize(adObject, adInfo, null);
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo adInfo) {
        // getAdContent and getAdJson both read adInfo, so it must be bound before either runs.
        this.adInfo = new VungleInterstitialWrapper2(adObject, adInfo, factory);
    }

    @Override
    public @Nullable String getActivityClassName() {
        return activityName;
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object adObject, @Nullable String adInfo) {
        return null;
    }

    @Override
    public void onAdDisplayed(@Nullable Object adObject) {

    }

    @Nullable
    @Override
    public Object getAdContent(@Nullable Object adObject) {
        if (!AdUtils2.isClassAvailable(activityName)) {
            return null;
        }
        // Either the ad object is itself the activity, and it is returned, or the current activity
        // is used instead. A current activity of another type throws ClassCastException, and a
        // null one passes the cast; both cases end in the final null.
        if (VungleActivity.class.isInstance(adObject)) {
            VungleActivity activity = (VungleActivity) adObject;
            adInfo.attachActivity(activity);
            attachWebView(activity);
            return adObject;
        } else {
            try {
                VungleActivity activity;
                if ((activity = (VungleActivity) ReflectionUtils.getCurrentActivity()) != null) {
                    adInfo.attachActivity(activity);
                    attachWebView(activity);
                    return activity;
                }
            } catch (ClassCastException ignored) {

            }
        }
        return null;
    }

    @Nullable
    @Override
    public JSONObject getAdJson(@NonNull Object adObject) {
        // Only a JSONObject ad from the adapter listener is returned; a missing listener or any
        // other type of data gives null.
        if (adInfo.getAdapterListener() != null) {
            Object data = adInfo.getAdapterListener().getAd();
            if (data instanceof JSONObject) {
                return (JSONObject) data;
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        // Only the config is reloaded; an activity or WebView already attached is left as it is.
        loadVungleWrapper();
    }

    public final void loadVungleWrapper() {
        vungleWrapper =
                (InterstitialConfig3) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
    }

    public final void attachWebView(Activity activity) {
        AdObjectType viewType = AdObjectType.VUNGLE_INTERSTITIAL_WEBVIEW;
        // Unlike the AdColony banner path, the md limit is read straight from the WebView config
        // rather than resolved per SDK and format.
        Integer md = vungleWrapper.getWvConfig().getMd();
        Callback<WebView> callback = view -> {
            // Null results are dropped, so viewTracker only receives a view that was actually
            // found.
            if (view != null) {
                viewTracker.onWebViewFound(view);
            }
        };
        AdObjectFinder.findAdObjectAsync(viewType, WebView.class, activity, md, callback);
    }

}
