package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * Banner adapter that finds the AppLovin WebView inside the ad object asynchronously.
 */
public class AppLovinBannerWrapper extends BaseAdAdapter {

    public AdNetworkConfig3 appLovinSettings;

    public AppLovinBannerWrapper(
            @NonNull AdContext adContext,
            @Nullable AHListener listener,
            @Nullable AdCallback adView,
            @NonNull AdRequestInfo adInfo,
            @NonNull Object adObject
    ) {
        // The final flag is true only when an ad view callback was supplied.
        super(adContext, listener, adView, adInfo, adObject, AdFormat.BANNER, null, adView != null);
        // Settings must be loaded before bindAd, because createAdapter passes appLovinSettings to
        // the BannerAdapter.
        initSettings();
        bindAd(adObject, adInfo, null, new FileUrlEnricher());
    }

    @Override
    public void createAdapter(Object adObject, AdRequestInfo adInfo) {
        bannerAdapter = new BannerAdapter(adObject, adInfo, appLovinSettings);
    }

    @Override
    public void loadAd(Object adObject) {
        // Uses bannerAdapter, which createAdapter sets during bindAd in the constructor.
        ViewFactory.findAdObjectAsync(
                AdViewType.APPLOVIN_BANNER_WEBVIEW,
                WebView.class,
                adObject,
                appLovinSettings.getWvConfig().getActualMd(bannerAdapter.getMediationSdk(), AdFormat.BANNER),
                webViewHandler::onWebViewFound
        );
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return null;
    }


    @Override
    public void onPause() {
        // Reloads the banner settings from AdapterManager on pause.
        initSettings();
    }

    public final void initSettings() {
        this.appLovinSettings = (AdNetworkConfig3) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER);
    }
}
