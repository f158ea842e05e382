/*
 * Wraps an AppLovin banner. The constructor first loads the banner settings from AdapterManager.
 * loadAd then calls bindAdInfo, which builds a BannerAdapter from those settings and stores it as
 * adSource. When the banner loads, the object tree under the ad object is searched asynchronously
 * for a WebView along the path configured for the mediation SDK, and any result goes to
 * webViewAdManager.onWebViewFound.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class AppLovinBannerWrapper extends BaseAdAdapter {

    public AdNetworkConfig3 appLovinSettings;

    public AppLovinBannerWrapper(
            @NonNull AdEventReporter adContext,
            @Nullable AHListener listener,
            @Nullable AdCallback adView,
            @NonNull AdRequestInfo adInfo,
            @NonNull Object adObject
    ) {
        super(adContext, listener, adView, adInfo, adObject, AdFormat.BANNER, null, adView != null);
        // Settings must be loaded before loadAd, because bindAdInfo passes appLovinSettings to
        // the BannerAdapter.
        initSettings();
        loadAd(adObject, adInfo, null, new FileUrlEnricher());
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo adInfo) {
        adSource = new BannerAdapter(adObject, adInfo, appLovinSettings);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        // Uses adSource, which bindAdInfo sets during loadAd in the constructor.
        AdObjectFinder.findAdObjectAsync(
                AdObjectType.APPLOVIN_BANNER_WEBVIEW,
                WebView.class,
                adObject,
                appLovinSettings.getWvConfig().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER),
                webViewAdManager::onWebViewFound
        );
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }


    @Override
    public void refresh() {
        // Only the settings field is replaced; adSource keeps the BannerAdapter that bindAdInfo
        // built from the earlier settings.
        initSettings();
    }

    public final void initSettings() {
        // The cast assumes the registry holds an AdNetworkConfig3 for AppLovin banners; any other
        // type throws ClassCastException.
        this.appLovinSettings = (AdNetworkConfig3) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER);
    }
}
