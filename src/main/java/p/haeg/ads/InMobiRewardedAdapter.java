/*
 * Rewarded-ad adapter for InMobi interstitial objects that reads its config from AdapterManager,
 * builds an InMobiRewardedAd2 source from it, and watches the ad's activity and WebView.
 * onAdLoaded finds the InMobiInterstitial, either the given object or one nested inside it, then
 * searches it asynchronously for the WebView. onAdViewAttached hands the current activity to the
 * ad source when it is the SDK's ad activity and reports it to the display controller regardless
 * of its type. refresh reloads config for later lookups.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.rendering.InMobiAdActivity;

public class InMobiRewardedAdapter extends BaseAdAdapter {

    public RewardedAdConfig config;

    public final String activityClassName = "com.inmobi.ads.rendering.InMobiAdActivity";

    public InMobiRewardedAdapter(@NonNull AdEventReporter adEventReporter, @Nullable AHListener ahLister2, @Nullable AdCallback adCallback, @NonNull AdRequestInfo requestInfo, @NonNull Object adObject) {
        super(adEventReporter, ahLister2, adCallback, requestInfo, adObject, AdFormat.REWARDED, null, false);
        initConfig();
        loadAd(adObject, requestInfo, AdListener2.REWARDED_AD_HTML, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        // Returns the ad activity class name, the same string held in activityClassName.
        return "com.inmobi.ads.rendering.InMobiAdActivity";
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo requestInfo) {
        this.adSource = new InMobiRewardedAd2(adObject, requestInfo, config);
    }


    @Override
    public void onAdLoaded(Object adObject) {
        // Stops when the SDK's interstitial class cannot be loaded, so the instanceof check below
        // never runs without it.
        if (!AdUtils2.isClassAvailable("com.inmobi.ads.InMobiInterstitial"))
            return;
        Object interstitial = adObject;
        // The given object may only wrap the interstitial, so look it up inside
        if (!(adObject instanceof InMobiInterstitial)) {
            // When no interstitial is found inside the object, no WebView search is started.
            interstitial = AdObjectFinder.findAdObjectOrNull(AdObjectType.INMOBI_REWARDED_OBJECT, InMobiInterstitial.class, adObject, 10);
            if (interstitial == null)
                return;
        }
        // The WebView is located asynchronously, using the path config chosen for the mediating
        // SDK. The result is handed to webViewAdManager::onWebViewFound.
        AdObjectFinder.findAdObjectAsync(AdObjectType.INMOBI_REWARDED_WEBVIEW, WebView.class, interstitial, config.getWvConfig().getActualMd(adInfo.getSdk(), AdFormat.REWARDED), webViewAdManager::onWebViewFound);

    }

    @Override
    public void onAdViewAttached(Object adObject) {
        super.onAdViewAttached(adObject);
        if (!AdUtils2.isClassAvailable("com.inmobi.ads.rendering.InMobiAdActivity"))
            return;
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        if (currentActivity instanceof InMobiAdActivity) {
            adSource.onAdLoaded(currentActivity);
        }
        // Runs whenever the class check passes, even for a null or other activity, so the
        // controller learns each current activity.
        displayController.onActivityChanged(currentActivity);
    }


    @Override
    public void refresh() {
        // Replaces config for later lookups only; the adSource built in bindAdInfo keeps the
        // reference it was given.
        initConfig();
    }


    public final void initConfig() {
        config = (RewardedAdConfig) AdapterManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.REWARDED);
    }


}
