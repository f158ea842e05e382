/*
 * Tracks an interstitial from the Fyber Inneractive library. It takes the shared interstitial
 * config adapter from AdapterManager, binds a FyberInterstitialAdInfo as the ad source, and on
 * load starts an asynchronous search of the ad spot for a WebView that is handed to
 * webViewAdManager. When the ad view attaches and the fullscreen activity class is present, the
 * current activity goes to the ad source if it is that activity, and to the display controller in
 * either case. refresh re-reads the config adapter.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;

public class FyberInterstitialAdapter extends BaseAdAdapter {
    /**
     * Re-read on each refresh; onAdLoaded takes the WebView search depth from its wv config.
     */
    public InterstitialJsonAd adSpotHolder;
    public final FyberAdSpotManager adSpotProvider;
    public final String activityName = "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity";

    public FyberInterstitialAdapter(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AdCallback callback, @NonNull AdRequestInfo adRef, @NonNull FyberAdSpotManager adSpotProvider, @NonNull Object adObject) {
        super(context, listener, callback, adRef, adObject, AdFormat.INTERSTITIAL, null, false);
        this.adSpotProvider = adSpotProvider;
        // Runs before loadAd, so adSpotHolder is already set during the load.
        initAdSpot();
        loadAd(adObject, adRef, null, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        // The fullscreen activity class name serves as the mediation id.
        return this.activityName;
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo adRef) {
        this.adSource = new FyberInterstitialAdInfo(adObject, adRef, adSpotProvider);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // With no ad spot there is nothing to search, so no WebView lookup starts.
        if (adSpotProvider.getSpot() == null)
            return;
        AdObjectFinder.findAdObjectAsync(
                AdObjectType.FYBER_INTERSTITIAL_WEBVIEW,
                WebView.class,
                adSpotProvider.getSpot(),
                adSpotHolder.getWvConfig().getActualMd(adSource.getAdSdk(), AdFormat.INTERSTITIAL),
                webViewAdManager::onWebViewFound
        );
    }

    @Override
    public void onAdViewAttached(Object adObject) {
        super.onAdViewAttached(adObject);
        // The class check comes first, so the instanceof below is reached only when the library's
        // activity class can be loaded.
        if (AdUtils2.isClassAvailable(activityName)) {
            Activity fullscreenActivity = ReflectionUtils.getCurrentActivity();
            if (fullscreenActivity instanceof InneractiveFullscreenAdActivity) {
                adSource.attachActivity(fullscreenActivity);
            }
            // The display controller gets the current activity even when it isn't the library's
            // fullscreen one.
            displayController.onActivityChanged(fullscreenActivity);
        }
    }

    @Override
    public void refresh() {
        initAdSpot();
    }

    public final void initAdSpot() {
        // The cast requires AdapterManager to return an InterstitialJsonAd for this SDK and
        // format.
        adSpotHolder = (InterstitialJsonAd) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }
}
