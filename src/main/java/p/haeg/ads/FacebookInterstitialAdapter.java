/*
 * Tracks a Facebook Audience Network interstitial. The constructor loads the Facebook interstitial
 * config and then runs initialize, which calls attachAdObject to wrap the ad and its request info.
 * On display, if the current activity is the Audience Network activity it goes to that wrapper. In
 * every case where the class exists, the video tracker follows the current activity and a WebView
 * is searched for in it asynchronously and handed to the view tracker.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.AudienceNetworkActivity;

import org.json.JSONObject;

public class FacebookInterstitialAdapter extends BaseAd {

    public final String activityClassName = "com.facebook.ads.AudienceNetworkActivity";

    public InterstitialAdConfig2 interstitialConfig;


    public FacebookInterstitialAdapter(
            @NonNull AdEventReporter context,
            @Nullable AHListener listener,
            @Nullable AdCallback callback,
            @NonNull AdRequestInfo adInfo,
            @NonNull Object adObject
    ) {
        super(context, listener, callback, adInfo, adObject,AdFormat.INTERSTITIAL, new AudioTrackMediaSource(AdObjectType.FACEBOOK_INTERSTITIAL_AUDIO_TRACK));
        // Loaded before initialize so interstitialConfig is set before any step that reads it,
        // including onAdDisplayed.
        loadInterstitialConfig();
        initialize(adObject, adInfo, null);
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo adInfo) {
        // Replaces adInfo with the Facebook wrapper; the later onAdLoaded and getAdapterListener
        // calls go through it.
        this.adInfo = new FacebookInterstitialAd(adObject, adInfo);
    }


    @Nullable
    @Override
    public String getActivityClassName() {
        return activityClassName;
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object mediationAd, @Nullable String dataForSdkResolving) {
        return mediationAd;
    }

    @Override
    public void onAdDisplayed(@Nullable Object o) {

        if (AdUtils2.isClassAvailable(activityClassName)) {
            Activity activity = ReflectionUtils.getCurrentActivity();
            if (activity instanceof AudienceNetworkActivity) {
                // Only the Audience Network activity goes to the wrapper, but the video tracker
                // below gets whatever activity is current.
                adInfo.onAdLoaded(activity);
            }
            videoTracker.onActivityChanged(activity);
            // The lookup is asynchronous, and its callback skips a null result, so no view is
            // attached when nothing matches.
            AdObjectFinder.findAdObjectAsync(
                    AdObjectType.FACEBOOK_INTERSTITIAL_WEBVIEW,
                    WebView.class,
                    activity,
                    interstitialConfig.getWebViewConfig().getJsonMD(),
                    view -> {
                        if (view != null) {
                            viewTracker.attach(view);
                        }
                    }
            );
        }
        // The ad is muted even when the Facebook activity class is missing.
        resourceHolder.muteSource(o, interstitialConfig.getPlayerConfig(), response -> {
        });
    }

    @Nullable
    @Override
    public Object getAdContent(@Nullable Object mediationAd) {
        // The argument is ignored; the holder's stored ad object is returned.
        return adHolder.getAdObject();
    }

    @Nullable
    @Override
    public JSONObject getAdJson(@NonNull Object view) {
        Object data = adInfo.getAdapterListener().getAd();
        // The adapter listener's ad is expected to be a JSONObject; a null ad gives null.
        return data != null ? (JSONObject) data : null;
    }

    public final void loadInterstitialConfig() {
        // The cast expects the shared manager's Facebook interstitial entry to be an
        // InterstitialAdConfig2.
        interstitialConfig = (InterstitialAdConfig2) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
    }

}
