/*
 * Adapts a rewarded ad for reporting. The constructor fetches the GamRewardedConfig before
 * loading, and bindAdInfo wraps the ad with that config. onAdLoaded searches the ad object
 * asynchronously for a WebView and hands any it finds to webViewAdManager. When the ad view
 * attaches, the current activity goes to adSource only if it is an AdActivity, and to
 * displayController in any case.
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

public class GamRewardedAd extends BaseAdAdapter {

    /**
     * Serves both as the mediation id and as the class name whose availability gates the activity
     * handling.
     */
    public final String activityName = "com.google.android.gms.ads.AdActivity";
    public GamRewardedConfig sdkWrapper;

    public GamRewardedAd(@NonNull AdEventReporter reporter, @Nullable AHListener ahListener, @Nullable AdCallback adCallback,
                         @NonNull AdRequestInfo adRequestInfo, @NonNull Object layoutParams) {
        super(reporter, ahListener, adCallback, adRequestInfo, layoutParams, AdFormat.REWARDED, null, false);
        // sdkWrapper has to be set before loadAd, since bindAdInfo and onAdLoaded use it without a
        // null check.
        fetchSdkWrapper();
        loadAd(layoutParams, adRequestInfo, AdListener2.REWARDED_AD_HTML, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        return activityName;
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo adRequestInfo) {
        adSource = new GamRewardedAdapter(adObject, adRequestInfo, sdkWrapper, AdObjectType.GAM_REWARDED_JSON);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        AdObjectType viewType = AdObjectType.GAM_REWARDED_WEBVIEW;
        Integer mediationDepth = sdkWrapper.getGenericDetails().getActualMd(adSource.getMediationSdk(), AdFormat.REWARDED);
        AdObjectFinder.findAdObjectAsync(viewType, WebView.class, adObject, mediationDepth, webViewAdManager::onWebViewFound);
    }

    @Override
    public void onAdViewAttached(Object adObject) {
        super.onAdViewAttached(adObject);

        // Checked first, so the instanceof test against AdActivity runs only when that class can
        // be loaded.
        if (AdUtils2.isClassAvailable(activityName)) {
            Activity activity = ReflectionUtils.getCurrentActivity();
            if (activity instanceof AdActivity) {
                adSource.attachActivity(activity);
            }
            displayController.onActivityChanged(activity);
        }
    }

    @Override
    public void refresh() {
        fetchSdkWrapper();
    }

    public final void fetchSdkWrapper() {
        sdkWrapper = (GamRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED);
    }


}
