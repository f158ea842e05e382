package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * Mintegral banner adapter: campaign data comes from a MintegralBannerAd3, and the banner's WebView
 * is searched within the depth the banner config gives.
 */
public class MintegralBannerAd extends BaseAdAdapter {

    public BannerConfig bannerConfig;

    public MintegralBannerAd(@NonNull AdEventReporter context, @Nullable AHListener adListener, @Nullable AdCallback adCallback, @NonNull AdRequestInfo adInfo, @NonNull Object ad) {
        super(context, adListener, adCallback, adInfo, ad, AdFormat.BANNER, null, false);
        // The config is read before loadAd, because bindAdInfo hands it to the data source.
        refresh();
        loadAd(ad, adInfo, null, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object ad, AdRequestInfo info) {
        // Takes the config read by refresh, so refresh must run before this.
        adSource = new MintegralBannerAd3(ad, info, bannerConfig);
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // The data source sees the loaded ad before the WebView search starts.
        adSource.onAdLoaded(ad);
        // Search depth comes from the banner config's network details, not a WebView section.
        AdObjectFinder.findAdObjectAsync(AdObjectType.MINTEGRAL_BANNER_WEBVIEW, WebView.class, ad,
                bannerConfig.getNetworkDetails().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER),
                webView -> webViewAdManager.onWebViewFound(webView));
    }

    @Override
    public void refresh() {
        // Re-read on each refresh. The cast assumes the Mintegral banner entry is a BannerConfig.
        bannerConfig = (BannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.BANNER);
    }
}
