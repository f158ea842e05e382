/*
 * Adapts an IronSource interstitial whose content is shown in the SDK's ControllerActivity. The
 * IronSource interstitial config comes from AdapterManager, loaded in the constructor and again on
 * refresh. A load is reported as not yet verified. Once the ad view is attached, the wrapper
 * searches the activity for its WebView asynchronously, hands the WebView to the web view manager,
 * and finishes the activity when the resolved content is blocked.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.ironsource.sdk.controller.ControllerActivity;

public class IronSourceInterstitialWrapper extends BaseAdAdapter {

    public IronSourceInterstitialConfig ironSourceAd;
    public final String activityName = "com.ironsource.sdk.controller.ControllerActivity";

    public IronSourceInterstitialWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AdCallback ac, @NonNull AdRequestInfo adConfig, @NonNull Object ad) {
        super(context, listener, ac, adConfig, ad, AdFormat.INTERSTITIAL, null, false);
        // The config must be loaded before loadAd, because bindAdInfo reads
        // ironSourceAd.
        loadAdWrapper();
        loadAd(ad, adConfig, null, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        return activityName;
    }

    @Override
    public void bindAdInfo(Object object, AdRequestInfo adConfig) {
        this.adSource = new IronSourceInterstitialAdapter(object, adConfig, ironSourceAd);
    }

    @Override
    public void onAdLoaded(Object o) {
        // Reported with reason AD_VALIDATED_ON_DISPLAY, because the check happens later in
        // onAdViewAttached rather than at load.
        adContext.reportNotVerified(adInfo.getAdObject(), AdFormat.INTERSTITIAL, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, AdSdk.IRONSOURCE, adCallback);
    }


    /**
     * Watches the web view of the IronSource interstitial activity once the ad is shown
     * and closes the activity when its content has to be blocked.
     */
    @Override
    public void onAdViewAttached(Object object) {
        super.onAdViewAttached(object);

        // Without the IronSource activity class available there is nothing to watch, and the
        // ControllerActivity cast below could not be made.
        if (!AdUtils2.isClassAvailable(activityName)) {
            return;
        }

        // The cast requires the foreground activity to be a ControllerActivity or null.
        ControllerActivity activity = (ControllerActivity) ReflectionUtils.getCurrentActivity();
        // The display controller is told of the change even when the activity is null, before the
        // null check returns.
        displayController.onActivityChanged(activity);
        if (activity == null) {
            return;
        }

        adSource.attachActivity(activity);

        // The search runs asynchronously, so the callback can fire after this method has returned.
        AdObjectFinder.findAdObjectAsync(AdObjectType.IRONSOURCE_INTERSTITIAL_WEBVIEW, WebView.class, activity, ironSourceAd.getGenericDetails().getActualMd(adSource.getMediationSdk(), AdFormat.INTERSTITIAL), (Callback<WebView>) adObject -> {
            webViewAdManager.onWebViewFound(adObject);
            ObjectResolver.resolve(activity, result -> {
                if (isBlocked(result)) {
                    // finish is posted to the main thread, where Activity calls belong, whatever
                    // thread the resolve callback runs on.
                    AdUtils2.runOnMainThread(activity::finish);
                }
            });
        });
    }

    @Override
    public void refresh() {
        loadAdWrapper();
    }

    public final void loadAdWrapper() {
        ironSourceAd = (IronSourceInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }


}
