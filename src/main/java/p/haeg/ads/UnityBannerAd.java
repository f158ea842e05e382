package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * Unity banner adapter that finds the banner WebView and then resolves its URLs.
 */
public class UnityBannerAd extends BaseAdAdapter {

    public UnityBannerConfig bannerConfig;

    public UnityBannerAd(@NonNull AdContext adContext,
                         @Nullable AHListener ahListener,
                         @Nullable AdCallback adCallback,
                         @NonNull AdRequestInfo requestInfo,
                         @NonNull Object adObject) {
        super(adContext, ahListener, adCallback, requestInfo, adObject, AdFormat.BANNER, null, false);
        // The config must be loaded before initialize, because createAdHandler uses it.
        loadBannerConfig();
        initialize(adObject, requestInfo, null, new FileUrlEnricher());
    }


    @Nullable
    @Override
    public String getActivityClassName() {
        return null;
    }

    @Override
    public void createAdHandler(Object adObject, AdRequestInfo requestInfo) {
        adWrapper = new UnityBannerAdHandler(adObject, requestInfo, bannerConfig);
    }


    @Override
    public void collectAdViews(Object adObject) {
        AdObjectType objectType = AdObjectType.UNITY_BANNER_WEBVIEW;
        Integer md = bannerConfig.getWvConfig().getActualMd(adWrapper.getMediatedSdk(), AdFormat.BANNER);
        ResponseCallback<WebView> webViewResponseCallback = wv -> {
            // The WebView can be null here, unlike in other adapters that check for it.
            webViewHandler.setWebView(wv);
            // URL resolution calls collectAdViews again as its callback, so a new WebView search
            // can start.
            ObjectResolver.resolveUrls(adObject, bannerConfig.getUrlsConfig().getActualMd(adWrapper.getMediatedSdk(), AdFormat.BANNER), this::collectAdViews);
        };
        AdObjectFinder.findAdObjectAsync(objectType, WebView.class, adObject, md, webViewResponseCallback);
    }

    @Override
    public void onConfigUpdated() {
        // The config is reloaded from the adapter manager whenever it changes.
        loadBannerConfig();
    }

    public final void loadBannerConfig() {
        bannerConfig = (UnityBannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.BANNER);
    }



}
