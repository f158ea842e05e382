/*
 * Tracks IronSource rewarded ads shown in the controller activity. On display it reports the held
 * ad as not verified, with reason AD_VALIDATED_ON_DISPLAY. getAdContent finds the controller
 * activity, either as the passed object or as the current activity. It hands that activity to the
 * ad wrapper and starts an asynchronous WebView lookup whose result goes to the view tracker. The
 * ad JSON is read from the wrapper's adapter listener.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.ironsource.sdk.controller.ControllerActivity;

import org.json.JSONObject;

/**
 * Adapter for rewarded ads shown in the IronSource controller activity; the config is loaded
 * before initialize so the presenter built there can read it.
 */
public class IronSourceRewardedAdapter extends BaseAd {

    /**
     * Also serves as the class-availability probe in getAdContent.
     */
    public final String activityClassName = "com.ironsource.sdk.controller.ControllerActivity";

    public AdNetworkConfig rewardedConfig;

    public IronSourceRewardedAdapter(
            @NonNull AdEventReporter context,
            @Nullable AHListener listener,
            @Nullable AdCallback callback,
            @NonNull AdRequestInfo adInfo,
            @NonNull Object adObject
    ) {
        super(context, listener, callback, adInfo, adObject, AdFormat.REWARDED, null);
        // Must run before initialize, because attachAdObject and attachWebView both read
        // rewardedConfig.
        loadRewardedConfig();
        initialize(adObject, adInfo,null);
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo adInfo) {
        // rewardedConfig is passed into the wrapper when it is created here.
        this.adInfo = new RewardedAdWrapper7(adObject, adInfo, rewardedConfig);
    }


    @Nullable
    @Override
    public String getActivityClassName() {
        return activityClassName;
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        // The ad argument is unused; the report is about the object held by adHolder.
        reporter.reportNotVerified(adHolder.getAdObject(), AdFormat.REWARDED, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, AdSdk.IRONSOURCE, eventHandler);
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object mediationAd, @Nullable String dataForSdkResolving) {
        return mediationAd;
    }

    @Nullable
    @Override
    public Object getAdContent(@Nullable Object mediationAd) {
        // Returns null before any ControllerActivity type is touched when that class is absent.
        if (!AdUtils2.isClassAvailable(activityClassName)) {
            return null;
        }
        // Direct path: the mediation ad is itself the controller activity.
        if (mediationAd instanceof ControllerActivity) {
            Activity activity = (Activity) mediationAd;

            adInfo.onAdLoaded(activity);
            attachWebView(activity);

            return mediationAd;
        } else {
            try {
                // Otherwise the current activity is cast. An activity of another type throws
                // ClassCastException, which is logged, and the method returns null. A null current
                // activity casts without error and is passed on and returned.
                ControllerActivity activity = (ControllerActivity) ReflectionUtils.getCurrentActivity();
                adInfo.onAdLoaded(activity);
                attachWebView(activity);
                return activity;
            } catch (ClassCastException e) {
                Logger2.logError(e);
            }
        }
        return null;
    }

    @Nullable
    @Override
    public JSONObject getAdJson(@NonNull Object view) {
        // The adapter listener's ad is expected to be a JSONObject; a null ad gives null.
        Object data = adInfo.getAdapterListener().getAd();
        return data != null ? (JSONObject) data : null;
    }

    public final void loadRewardedConfig() {
        rewardedConfig = (AdNetworkConfig) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    /**
     * Searches the activity asynchronously for the WebView using the rewarded config's lookup
     * data; only a non-null result is attached to the view tracker.
     */
    public final void attachWebView(Activity activity) {
        AdObjectFinder.findAdObjectAsync(
                AdObjectType.IRONSOURCE_REWARDED_WEBVIEW,
                WebView.class,
                activity,
                rewardedConfig.getWebViewConfig().getJsonMD(),
                view -> {
                    if (view != null) {
                        viewTracker.attach(view);
                    }
                }
        );
    }
}
