/*
 * Adapts a Mintegral interstitial that plays in MBRewardVideoActivity. The constructor loads the
 * Mintegral interstitial config from AdapterManager before initialize, so mintegralAd is set
 * before attachAdObject can build the adapter from it. resolveAdObject starts an asynchronous
 * search for the ad's JSON WebView and returns the player object at once. onAdDisplayed attaches
 * the current player activity and asks the resource holder to mute its player.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

import org.json.JSONObject;

public class MintegralInterstitialWrapper extends BaseAd {

    public InterstitialNetworkConfig mintegralAd;
    public final String activityName = "com.mbridge.msdk.reward.player.MBRewardVideoActivity";

    public MintegralInterstitialWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AdCallback ac, @NonNull AdRequestInfo adConfig, @NonNull Object ad) {
        // The player adapter is created for the Mintegral interstitial player object type and
        // handed to the superclass.
        super(context, listener, ac, adConfig, ad, AdFormat.INTERSTITIAL, new MintegralPlayerAdapter(AdObjectType.MINTEGRAL_INTERSTITIAL_PLAYER));
        loadAdWrapper();
        initialize(ad, adConfig, null);
    }

    @Override
    public void attachAdObject(Object object, AdRequestInfo adConfig) {
        this.adInfo = new MintegralInterstitialAdapter(object, adConfig, mintegralAd);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return activityName;
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object playerAdObject, @Nullable String placementId) {
        // The WebView arrives later through the callback, and a null result is ignored.
        AdObjectFinder.findAdObjectAsync(AdObjectType.MINTEGRAL_INTERSTITIAL_JSON_WEBVIEW, WebView.class, playerAdObject, mintegralAd.getWebViewDetails().getMd(),
                (Callback<WebView>) jsonWebView -> {
                    if (jsonWebView != null) {
                        viewTracker.onWebViewFound(jsonWebView);
                    }
                });
        // Returns the input unchanged, because the WebView search has only been started at this
        // point.
        return playerAdObject;

    }

    @Override
    public void onAdDisplayed(@Nullable Object playerAdObject) {
        // Resources held from an earlier display are released first.
        if (resourceHolder != null) {
            resourceHolder.release();
        }

        if (!AdUtils2.isClassAvailable(activityName)) {
            return;
        }
        Activity activity = ReflectionUtils.getCurrentActivity();
        videoTracker.onActivityChanged(activity);
        // Only the Mintegral player activity is attached and muted. Any other foreground activity
        // is only reported to the video tracker.
        if (activity instanceof MBRewardVideoActivity) {
            adInfo.attachActivity(activity);

            if (resourceHolder != null) {
                // The mute callback is empty, so nothing further happens after the mute.
                resourceHolder.muteSource(activity, mintegralAd.getPlayerConfig(), playerInfo -> {
                });
            }
        }
    }

    @Nullable
    @Override
    public Object getAdContent(@Nullable Object o) {
        return o;
    }

    @Override
    @Nullable
    public JSONObject getAdJson(@NonNull Object object) {
        Object content = adInfo.getAdapterListener().getAd();
        // The cast requires the adapter listener's ad to be a JSONObject, and the object argument
        // is not used.
        return content != null ? (JSONObject) content : null;
    }

    public final void loadAdWrapper() {
        mintegralAd = (InterstitialNetworkConfig)
                AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL);
    }
}
