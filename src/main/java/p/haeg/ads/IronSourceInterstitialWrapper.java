package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.ironsource.sdk.controller.ControllerActivity;

/**
 * Adapter for IronSource interstitials. The ad is watched through the WebView inside
 * ControllerActivity.
 */
public class IronSourceInterstitialWrapper extends BaseAdAdapter {

    public IronSourceInterstitialConfig ironSourceAd;
    public final String activityName = "com.ironsource.sdk.controller.ControllerActivity";

    public IronSourceInterstitialWrapper(@NonNull AdContext context, @Nullable AHListener listener, @Nullable AdCallback ac, @NonNull AdRequestInfo adConfig, @NonNull Object ad) {
        super(context, listener, ac, adConfig, ad, AdFormat.INTERSTITIAL, null, false);
        // The config must be loaded before initialize, because createDataWrapper reads
        // ironSourceAd.
        loadAdWrapper();
        initialize(ad, adConfig, null, null);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return activityName;
    }

    @Override
    public void createDataWrapper(Object object, AdRequestInfo adConfig) {
        this.dataWrapper = new IronSourceInterstitialAdapter(object, adConfig, ironSourceAd);
    }

    @Override
    public void reportDisplayValidation(Object o) {
        // Reports the ad as not verified at load, because this format is validated only once it is
        // shown.
        eventReporter.reportNotVerified(adInfo.getId(), AdFormat.INTERSTITIAL, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, AdSdk.IRONSOURCE, adCallback);
    }


    /**
     * Watches the web view of the IronSource interstitial activity once the ad is shown
     * and closes the activity when its content has to be blocked.
     */
    @Override
    public void onAdDisplayed(Object object) {
        super.onAdDisplayed(object);

        // Stops early when the IronSource SDK class is absent, so the cast below cannot fail on a
        // missing class.
        if (!SdkUtils.isClassAvailable(activityName)) {
            return;
        }

        // Assumes the current activity is the IronSource one; any other activity type throws
        // ClassCastException here.
        ControllerActivity activity = (ControllerActivity) ActivityTracker.getCurrentActivity();
        // The activity is stored even when it is null, which clears any earlier one.
        adContext.setActivity(activity);
        if (activity == null) {
            return;
        }

        dataWrapper.refresh(activity);

        AdObjectFinder.findAdObjectAsync(AdObjectType.IRONSOURCE_INTERSTITIAL_WEBVIEW, WebView.class, activity, ironSourceAd.getWebViewConfig().getActualMd(dataWrapper.getMediationSdk(), AdFormat.INTERSTITIAL), (Callback<WebView>) adObject -> {
            webViewCollector.collect(adObject);
            ObjectResolver.resolve(activity, result -> {
                if (shouldBlock(result)) {
                    // finish must run on the main thread, and the resolve callback may run on
                    // another thread.
                    SdkUtils.runOnMainThread(activity::finish);
                }
            });
        });
    }

    @Override
    public void onConfigUpdated() {
        loadAdWrapper();
    }

    public final void loadAdWrapper() {
        ironSourceAd = (IronSourceInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }


}
