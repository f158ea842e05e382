/*
 * Adapts an AdColony banner ad for inspection: the constructor records the host container, fetches
 * the AdColony banner config from AdapterManager and starts loading. Once the ad is loaded,
 * onAdLoaded searches asynchronously for the ad's WebView, limited by the config's md value for
 * this SDK and format, and hands any view found to webViewAdManager. refresh fetches the config
 * again before showing the ad source.
 */
package p.haeg.ads;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class AdColonyBannerAd2 extends BaseAdAdapter {

    public AdConfig2 adColonyWrapper;
    public final ViewGroup container;

    public AdColonyBannerAd2(@NonNull AdEventReporter adHelper,
                             @Nullable AHListener listener,
                             @Nullable AdCallback blockHandler,
                             @NonNull AdRequestInfo adInfo,
                             @NonNull Object adObject,
                             @Nullable ViewGroup container) {
        super(adHelper, listener, blockHandler, adInfo, adObject, AdFormat.BANNER, null, false);
        // The container and the config are both set before loadAd runs, because bindAdInfo reads
        // container and onAdLoaded reads adColonyWrapper.
        this.container = container;
        this.loadAdColonyWrapper();
        loadAd(adObject, adInfo, null, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo adInfo) {
        this.adSource = new BannerAd(adObject, container, adInfo);
    }

    @Override
    public void onAdLoaded(Object unitId) {
        AdObjectType viewType = AdObjectType.ADCOLONY_BANNER_WEBVIEW;
        Integer mdByFormat = adColonyWrapper.getWebViewConfig().getActualMd(adSource.getAdSdk(), AdFormat.BANNER);
        Callback<WebView> callback = webViewAdManager::onWebViewFound;
        AdObjectFinder.findAdObjectAsync(viewType, WebView.class, unitId, mdByFormat, callback);
    }

    @Override
    public void onAdViewAttached(Object adView) {
        super.onAdViewAttached(adView);
    }

    @Override
    public void refresh() {
        // Reloading first means that from here on the adapter uses whatever config AdapterManager
        // currently holds for AdColony banners.
        loadAdColonyWrapper();
        adSource.onShow();
    }

    public final void loadAdColonyWrapper() {
        adColonyWrapper =
                (AdConfig2) AdapterManager.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER);
    }

}
