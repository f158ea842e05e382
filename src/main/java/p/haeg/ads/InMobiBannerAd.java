/*
 * Banner adapter that looks up the WebView inside a loaded ad and hands it to webViewAdManager for
 * block checks, with measuring off. The BannerAdConfig is read from AdapterManager before loadAd
 * runs. This order is needed because bindAdInfo passes that config into the InMobiBannerHandler
 * and onAdLoaded reads its WebView config.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class InMobiBannerAd extends BaseAdAdapter {

    public BannerAdConfig adNetworkInstance;

    public InMobiBannerAd(@NonNull AdEventReporter context, @Nullable AHListener adListener, @Nullable AdCallback adCallback, @NonNull AdRequestInfo adInfo, @NonNull Object adRef) {
        super(context, adListener, adCallback, adInfo, adRef, AdFormat.BANNER, null, false);
        initAdNetwork();
        loadAd(adRef, adInfo, null, new FileUrlEnricher());
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object adRef, AdRequestInfo adInfo) {
        adSource = new InMobiBannerHandler(adRef, adInfo, adNetworkInstance);
    }

    @Override
    public void onAdLoaded(Object adRef) {
        Callback<WebView> callback = response -> webViewAdManager.onWebViewFound(response);
        AdObjectFinder.findAdObjectAsync(
                AdObjectType.INMOBI_BANNER_WEBVIEW,
                WebView.class,
                adRef,
                adNetworkInstance.getWvConfig().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER),
                callback
        );
    }

    @Override
    public void onAdViewAttached(Object adView) {
        super.onAdViewAttached(adView);
    }

    @Override
    public void refresh() {
        // Only the config is re-read. adSource keeps the instance it received in bindAdInfo, while
        // onAdLoaded uses the new one.
        initAdNetwork();
    }

    /**
     * Looks up the InMobi banner config from the adapter manager.
     */
    public final void initAdNetwork() {
        adNetworkInstance = (BannerAdConfig) AdapterManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.BANNER);
    }
}
