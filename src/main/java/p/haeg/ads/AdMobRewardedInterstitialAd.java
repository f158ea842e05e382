/*
 * Adapter for an AdMob rewarded interstitial: the constructor loads its config and starts loading
 * the ad as rewarded-interstitial HTML content, the ad's WebView is searched for asynchronously
 * once it has loaded, and when the view is attached the current activity is handed to the ad
 * source if it is AdMob's AdActivity. refresh reloads the config and clears the ad source.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.google.android.gms.ads.AdActivity;

/**
 * Rewarded interstitial served by AdMob; its screen is the AdMob AdActivity.
 */
public class AdMobRewardedInterstitialAd extends BaseAdAdapter {
    /**
     * Checked for presence before AdActivity is referenced, and also reported as the mediation id.
     */
    public final String activityClassName = "com.google.android.gms.ads.AdActivity";
    public AdmobRewardedInterstitialConfig config;

    public AdMobRewardedInterstitialAd(@NonNull AdEventReporter context, @Nullable AHListener ahListener, @Nullable AdCallback adCallback,
                                       @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject) {
        super(context, ahListener, adCallback, adRequestInfo, adObject, AdFormat.REWARDED_INTERSTITIAL, null, false);
        // Before loadAd, because bindAdInfo and onAdLoaded read the config.
        loadConfig();
        loadAd(adObject, adRequestInfo, AdListener2.REWARDED_INTERSTITIAL_AD_HTML, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        return activityClassName;
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo adRequestInfo) {
        // The ad source reads the ad's data as the rewarded-interstitial JSON object type.
        adSource = new GamRewardedAdapter(adObject, adRequestInfo, config, AdObjectType.ADMOB_REWARDED_INTERSTITIAL_JSON);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // The details are looked up under AdFormat.REWARDED for the ad source's mediation SDK; a
        // found WebView goes to webViewAdManager.
        AdObjectFinder.findAdObjectAsync(AdObjectType.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW, WebView.class, adObject,
                config.getGenericDetails().getActualMd(adSource.getMediationSdk(), AdFormat.REWARDED),
                webViewAdManager::onWebViewFound);
    }

    @Override
    public void onAdViewAttached(Object adObject) {
        super.onAdViewAttached(adObject);
        // An instanceof test against a class missing at runtime would throw, so the class is first
        // checked by name.
        if (AdUtils2.isClassAvailable(activityClassName)) {
            Activity activity = ReflectionUtils.getCurrentActivity();
            if (activity instanceof AdActivity) {
                // Only AdMob's own activity is handed on; any other current activity is ignored.
                adSource.attachActivity(activity);
            }
        }
    }

    @Override
    public void refresh() {
        loadConfig();
        // clear runs after the config reload, on the ad source built when the ad was bound.
        adSource.clear();
    }

    public final void loadConfig() {
        // The cast throws if the registry holds another type for this key; a null result is stored
        // as null.
        config = (AdmobRewardedInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL);
    }
}
