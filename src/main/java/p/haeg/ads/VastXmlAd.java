package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * AppLovin interstitial whose served ad carries VAST XML: the XML's resources are checked when the
 * ad loads, and the ad's WebView is watched once the ad is shown.
 */
public class VastXmlAd extends BaseVerifiedAd {

    /**
     * The full-screen activity the ad is shown in, returned by getActivityClassName.
     */
    public final String activityName = "com.applovin.adview.AppLovinFullscreenActivity";
    public final VastAdLoader vastAdLoader;
    public AppLovinInterstitialConfig config;

    public VastXmlAd(@NonNull AdEventReporter reporter, @Nullable AHListener listener, @Nullable AdCallback callback,
                     @NonNull AdRequestInfo info, @NonNull VastAdLoader vastAdLoader, @NonNull Object ad) {
        super(reporter, listener, callback, info, ad, AdFormat.INTERSTITIAL, null);
        // The loader and the config must be set before initialize, since attachAdObject reads the loader.
        this.vastAdLoader = vastAdLoader;
        refresh();
        initialize(ad, info, null);
    }

    @Override
    public void attachAdObject(Object ad, AdRequestInfo info) {
        // The loader goes in here, so it must be set before initialize calls this.
        adInfo = new InterstitialAdWrapper(ad, info, AdListener2.INTERSTITIAL_VAST, vastAdLoader);
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        // Base handling runs first. The XML is read from the loader at load time.
        loadAdContent(ad, vastAdLoader.getXml());
    }

    @Override
    public void onAdViewAttached(@Nullable Object view) {
        super.onAdViewAttached(view);
        // Search depth comes from the AppLovin interstitial WebView config. Any WebView found goes
        // to viewTracker.
        AdObjectFinder.findAdObjectAsync(AdObjectType.APPLOVIN_INTERSTITIAL_WEBVIEW, WebView.class, view,
                config.getWebViewConfig().getActualMd(adInfo.getMediationSdk(), AdFormat.INTERSTITIAL), viewTracker::onWebViewFound);
    }

    @Override
    public void refresh() {
        // Re-read on each refresh. The cast assumes the AppLovin interstitial entry is an
        // AppLovinInterstitialConfig.
        config = (AppLovinInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return activityName;
    }
}
