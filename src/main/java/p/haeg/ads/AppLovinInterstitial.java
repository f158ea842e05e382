/*
 * Interstitial ad wrapper that ties an ad to its full-screen activity and sends webview events for
 * it. The constructor loads the interstitial adapter config before initialize. sendWebViewEvent
 * reads a number from that config, so the config must be in place before any event is sent.
 * attachAdObject replaces adInfo with an InterstitialAdWrapper built on the JSON loader, and
 * getAdJson reads the ad back through that wrapper's adapter listener.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.applovin.adview.AppLovinFullscreenActivity;

import kotlin.Unit;

import org.json.JSONObject;

public class AppLovinInterstitial extends BaseAd {

    public final String activityName = "com.applovin.adview.AppLovinFullscreenActivity";
    public final VastAdLoader adFactory;
    public AppLovinInterstitialConfig appLovinAd;

    public AppLovinInterstitial(@NonNull AdEventReporter AdEventReporter, @Nullable AHListener AHListener, @Nullable AdCallback config, @NonNull AdRequestInfo info, @NonNull VastAdLoader factory, @NonNull Object metadata) {
        super(AdEventReporter, AHListener, config, info, metadata, AdFormat.INTERSTITIAL, null);
        this.adFactory = factory;
        loadAppLovinAd();
        initialize(metadata, info, null);
    }

    @Override
    public void attachAdObject(Object context, AdRequestInfo info) {
        adInfo = new InterstitialAdWrapper(context, info, AdListener2.INTERSTITIAL_AD_JSON, adFactory);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return activityName;
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object m, @Nullable String creativeId) {
        sendWebViewEvent(m, "onAdLoadedExcludeData");
        return m;
    }

    @Override
    public void onAdDisplayed(@Nullable Object context) {
        String method = "onAdDisplayed";
        // The activity steps run only when the full-screen activity class can be found. The event
        // for the passed context is sent in either case, so with the class present the event goes
        // out twice, once per target.
        if (AdUtils2.isClassAvailable(activityName)) {
            Activity activity = ReflectionUtils.getCurrentActivity();
            if (activity instanceof AppLovinFullscreenActivity) {
                adInfo.attachActivity(activity);
            }
            // The tracker is told of the current activity even when it is not the full-screen one,
            // or is null.
            videoTracker.onActivityChanged(activity);
            sendWebViewEvent(activity, method);
        }
        sendWebViewEvent(context, method);
    }


    @Nullable
    public Object findAdObject(@Nullable Object context) {
        return null;
    }

    @Nullable
    @Override
    public JSONObject getAdJson(@NonNull Object context) {
        Object jsonResult = adInfo.getAdapterListener().getAd();
        if(jsonResult != null) {
            return (JSONObject) jsonResult;
        }
        return null;
    }


    public final void loadAppLovinAd() {
        appLovinAd = (AppLovinInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    public final void sendWebViewEvent(Object context, String event) {
        // The extraction callback ignores what it receives and returns Unit, so results reach this
        // class only through viewTracker.
        AdEventDispatcher.extractWebView(AdObjectType.APPLOVIN_INTERSTITIAL_JSON_WEBVIEW, context, appLovinAd.getDetails().getJsonMD().intValue(), viewTracker, AppLovinInterstitial.class, event, found -> Unit.INSTANCE);
    }
}
