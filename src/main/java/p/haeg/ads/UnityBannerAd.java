/*
 * Handles Unity banner ads on BaseAdAdapter. The banner config is fetched from AdapterManager, and
 * bindAdInfo wraps the ad object and that config in a UnityBannerAdapter2. onAdLoaded searches the
 * ad object asynchronously for its WebView; when found, the WebView goes to webViewAdManager and
 * the ad's URLs are resolved and checked with isBlocked. refresh re-fetches the config.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class UnityBannerAd extends BaseAdAdapter {

    public BannerConfig2 bannerConfig;

    public UnityBannerAd(@NonNull AdEventReporter adContext,
                         @Nullable AHListener ahListener,
                         @Nullable AdCallback adCallback,
                         @NonNull AdRequestInfo requestInfo,
                         @NonNull Object adObject) {
        super(adContext, ahListener, adCallback, requestInfo, adObject, AdFormat.BANNER, null, false);
        // The config must be loaded before loadAd, because bindAdInfo uses it.
        loadBannerConfig();
        loadAd(adObject, requestInfo, null, new FileUrlEnricher());
    }


    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo requestInfo) {
        adSource = new UnityBannerAdapter2(adObject, requestInfo, bannerConfig);
    }


    @Override
    public void onAdLoaded(Object adObject) {
        AdObjectType objectType = AdObjectType.UNITY_BANNER_WEBVIEW;
        // The WebView search and the URL resolution read md values for the mediation SDK and the
        // BANNER format from separate sections, "wv" and "urls".
        Integer md = bannerConfig.getWvConfig().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER);
        Callback<WebView> webViewResponseCallback = wv -> {
            webViewAdManager.setWebView(wv);
            // The URLs resolved from the ad object are checked against the block rules.
            ObjectResolver.resolveUrls(adObject, bannerConfig.getUrlsConfig().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER), this::isBlocked);
        };
        AdObjectFinder.findAdObjectAsync(objectType, WebView.class, adObject, md, webViewResponseCallback);
    }

    @Override
    public void refresh() {
        // Only the config field changes; adSource keeps the config it was built with until
        // bindAdInfo runs again.
        loadBannerConfig();
    }

    public final void loadBannerConfig() {
        bannerConfig = (BannerConfig2) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.BANNER);
    }



}
