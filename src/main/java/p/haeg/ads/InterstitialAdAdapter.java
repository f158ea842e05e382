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
    public GamInterstitialAdapter adLoader;

    public InterstitialAdAdapter(@NonNull AdEventReporter reporter, @Nullable AHListener listener,
                                 @Nullable AdCallback eventHandler, @NonNull AdRequestInfo adInfo,
                                 @NonNull Object adObject) {
        // No media source and a false flag are passed; initAdProvider must run before initializeAd
        // because attachAdObject uses adLoader.
        super(reporter, listener, eventHandler, adInfo, adObject, AdFormat.INTERSTITIAL, null, false);
        initAdProvider();
        this.initializeAd(adObject, adInfo, null, null);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return "com.google.android.gms.ads.AdActivity";
    }

    @Override
    public void attachAdObject(Object activity, AdRequestInfo response) {
        this.adWrapper = new GamInterstitialWrapper(activity, response, adLoader);
    }

    @Override
    public void onStart(Object activity) {
        // The WebView is looked up asynchronously and handed to adHolder; the base onStart is not
        // called.
        AdObjectFinder.findAdObjectAsync(AdViewType.GAM_INTERSTITIAL_WEBVIEW, WebView.class, activity,
                adLoader.getConfig().getMd(), adHolder::onWebViewFound);
    }

    @Override
    public void onResume(Object activity) {
        super.onResume(activity);
        // The foreground activity is checked only when the Google Ads activity class is present.
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            Activity act = ReflectionUtils.getCurrentActivity();
            if (act instanceof AdActivity) {
                adWrapper.onActivityAttached(act);
            }
            reporter.onActivityChanged(act);
        }
    }

    @Override
    public void pause() {
        // Pause only refreshes the GAM interstitial adapter and does not pause the base session.
        initAdProvider();

    }

    public final void initAdProvider() {
        this.adLoader = (GamInterstitialAdapter) AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.INTERSTITIAL);
    }
}
