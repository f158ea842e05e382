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
 * Handles lifecycle and wrapper management for interstitial ads.
 */
public class InterstitialAdAdapter extends BaseAdAdapter {

    public final String activityClassName = "com.google.android.gms.ads.AdActivity";
    public GamInterstitialConfig adLoader;

    public InterstitialAdAdapter(@NonNull AdEventReporter reporter, @Nullable AHListener listener,
                                 @Nullable AdCallback eventHandler, @NonNull AdRequestInfo adInfo,
                                 @NonNull Object adObject) {
        // No media source and a false flag are passed; initAdProvider must run before loadAd
        // because bindAdInfo uses adLoader.
        super(reporter, listener, eventHandler, adInfo, adObject, AdFormat.INTERSTITIAL, null, false);
        initAdProvider();
        this.loadAd(adObject, adInfo, null, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        return "com.google.android.gms.ads.AdActivity";
    }

    @Override
    public void bindAdInfo(Object activity, AdRequestInfo response) {
        this.adSource = new GamInterstitialWrapper(activity, response, adLoader);
    }

    @Override
    public void onAdLoaded(Object activity) {
        // The WebView is looked up asynchronously and handed to webViewAdManager; the base onAdLoaded is not
        // called.
        AdObjectFinder.findAdObjectAsync(AdObjectType.GAM_INTERSTITIAL_WEBVIEW, WebView.class, activity,
                adLoader.getGenericDetails().getMd(), webViewAdManager::onWebViewFound);
    }

    @Override
    public void onAdViewAttached(Object activity) {
        super.onAdViewAttached(activity);
        // The foreground activity is checked only when the Google Ads activity class is present.
        if (AdUtils2.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            Activity act = ReflectionUtils.getCurrentActivity();
            if (act instanceof AdActivity) {
                adSource.attachActivity(act);
            }
            displayController.onActivityChanged(act);
        }
    }

    @Override
    public void refresh() {
        // Refresh only refreshes the GAM interstitial adapter and does not pause the base session.
        initAdProvider();

    }

    public final void initAdProvider() {
        this.adLoader = (GamInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.INTERSTITIAL);
    }
}
