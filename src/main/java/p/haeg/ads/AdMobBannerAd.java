package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * Banner served by AdMob: looks for the ad's WebView inside the banner and reads the ad's data
 * through BannerAdWrapper2.
 */
public class AdMobBannerAd extends BaseAdAdapter {
    public BannerConfigHolder bannerConfig;

    public AdMobBannerAd(@NonNull AdEventReporter context, @Nullable AHListener ahListener, @Nullable AdCallback adCallback,
                         @NonNull AdRequestInfo adUnit, @NonNull Object object) {
        super(context, ahListener, adCallback, adUnit, object, AdFormat.BANNER, null, false);
        // The config must be loaded before loadAd, because bindAdInfo passes it to the wrapper.
        loadConfig();
        loadAd(object, adUnit, null, new FileUrlEnricher());
    }

    @Nullable
    @Override
    public String getMediationId() {
        // Banners report no mediation id, unlike the rewarded interstitial, which reports its
        // activity class name.
        return null;
    }

    @Override
    public void bindAdInfo(Object adView, AdRequestInfo adUnit) {
        adSource = new BannerAdWrapper2(adView, adUnit, bannerConfig);
    }

    @Override
    public void onAdLoaded(Object adView) {
        // Relies on bannerConfig and adSource already being set by the constructor and bindAdInfo.
        // Results arrive asynchronously through webViewAdManager.
        AdObjectFinder.findAdObjectAsync(AdObjectType.ADMOB_BANNER_WEBVIEW, WebView.class, adView,
                bannerConfig.getGenericDetails().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER),
                webViewAdManager::onWebViewFound);
    }

    @Override
    public void refresh() {
        // Refresh only swaps the field. The adSource built in bindAdInfo keeps the config object
        // it was given.
        loadConfig();
    }

    public final void loadConfig() {
        // The adapter registered for AdMob banners must be a BannerConfigHolder, or this cast
        // throws.
        bannerConfig = (BannerConfigHolder) AdapterManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.BANNER);
    }
}
