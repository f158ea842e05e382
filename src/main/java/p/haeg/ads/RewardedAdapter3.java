/*
 * Handles AdMob rewarded ads shown in Google's AdActivity. Construction loads the AdMob rewarded
 * config and then runs the base load path, which builds an AdMobRewardedAdapter through bindAdInfo
 * and searches the ad for its WebView. When the ad view attaches, the current activity goes to the
 * ad source if it is an AdActivity and to the display controller in any case; refresh reloads the
 * config and clears the ad source.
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

public class RewardedAdapter3 extends BaseAdAdapter {

    public AdmobRewardedConfig rewardedAdapter;
    public final String activityClassName = "com.google.android.gms.ads.AdActivity";


    public RewardedAdapter3(@NonNull AdEventReporter adEventReporter, @Nullable AHListener adInfoListener, @Nullable AdCallback finishListener, @NonNull AdRequestInfo adMetadata, @NonNull Object adObject) {
        super(adEventReporter, adInfoListener, finishListener, adMetadata, adObject, AdFormat.REWARDED, null, false);
        // Must run before loadAd, because bindAdInfo and onAdLoaded read rewardedAdapter.
        initAdapter();
        loadAd(adObject, adMetadata, AdListener2.REWARDED_AD_HTML, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        return "com.google.android.gms.ads.AdActivity";
    }

    @Override
    public void bindAdInfo(Object adRef, AdRequestInfo adUnitId) {
        adSource = new AdMobRewardedAdapter(adRef, adUnitId, rewardedAdapter, AdObjectType.ADMOB_REWARDED_JSON);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Searches the ad object for a WebView off the caller's path, to the depth the config
        // gives for this placement SDK, and hands each result to webViewAdManager.
        AdObjectFinder.findAdObjectAsync(AdObjectType.ADMOB_REWARDED_WEBVIEW, WebView.class, adObject,
                rewardedAdapter.getGenericDetails().getActualMd(adSource.getMediationSdk(), AdFormat.REWARDED), webViewAdManager::onWebViewFound);
    }

    @Override
    public void onAdViewAttached(Object adObject) {
        super.onAdViewAttached(adObject);
        // The class is checked before the instanceof test so that nothing touches AdActivity when
        // it cannot be loaded.
        if (AdUtils2.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            Activity currentActivity = ReflectionUtils.getCurrentActivity();
            if (currentActivity instanceof AdActivity) {
                adSource.attachActivity(currentActivity);
            }
            // The display controller gets the current activity even when it is null or not an
            // AdActivity.
            displayController.onActivityChanged(currentActivity);
        }
    }

    @Override
    public void refresh() {
        // The config is fetched again before the ad source is cleared, so later onAdLoaded calls
        // read the new one; the ad source itself is not rebuilt here.
        initAdapter();
        adSource.clear();
    }

    public final void initAdapter() {
        // The cast requires the adapter registered for AdMob rewarded to be an
        // AdmobRewardedConfig.
        rewardedAdapter = (AdmobRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED);
    }
}
