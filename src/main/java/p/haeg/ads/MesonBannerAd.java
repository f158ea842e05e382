/*
 * Banner adapter for the Meson SDK. The constructor reads the Meson banner config and then loads
 * the ad, binding a MesonAd data source that is built from that config. When the ad loads, a
 * background search looks through the ad object for a WebView, down to the depth the config's
 * WebView settings give for the mediation SDK, and hands any WebView it finds to webViewAdManager.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * Meson banner adapter: binds a MesonAd source and finds the banner's WebView inside the ad view.
 */
public class MesonBannerAd extends BaseAdAdapter {

    public BannerAdConfig2 bannerConfig;

    public MesonBannerAd(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AdCallback callback, @NonNull AdRequestInfo adInfo, @NonNull Object ad) {
        super(context, listener, callback, adInfo, ad, AdFormat.BANNER, null, callback != null);
        // The config is read before loadAd because bindAdInfo passes bannerConfig into MesonAd.
        refresh();
        loadAd(ad, adInfo, null, new FileUrlEnricher());
    }

    @Override
    public void bindAdInfo(Object ad, AdRequestInfo adInfo) {
        adSource = new MesonAd(ad, adInfo, bannerConfig);
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        AdObjectFinder.findAdObjectAsync(AdObjectType.MESON_BANNER_WEBVIEW, WebView.class, ad,
                bannerConfig.getWebViewConfig().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER),
                webViewAdManager::onWebViewFound);
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void refresh() {
        // The cast relies on AdapterManager holding a BannerAdConfig2 under the Meson banner key,
        // and it throws otherwise.
        bannerConfig = (BannerAdConfig2) AdapterManager.getInstance().getAdapter(AdSdk.MESON, AdFormat.BANNER);
    }
}
