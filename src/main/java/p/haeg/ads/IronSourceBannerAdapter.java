/*
 * Banner adapter for IronSource that takes the shared IronSource banner config from AdapterManager
 * and starts loading the ad in its constructor. Loaded ads are wrapped with that config, and a
 * background search finds the banner's WebView and hands it to the WebView manager.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class IronSourceBannerAdapter extends BaseAdAdapter {

    public AdPlacement adapter;

    public IronSourceBannerAdapter(
            @NonNull AdEventReporter eventReporter,
            @Nullable AHListener listener,
            @Nullable AdCallback adCallback,
            @NonNull AdRequestInfo unitInfo,
            @NonNull Object param
    ) {
        super(eventReporter, listener, adCallback, unitInfo, param, AdFormat.BANNER, null, false);
        // The adapter must be loaded before loadAd, which may use it through the overridden
        // hooks.
        loadAdapter();
        loadAd(param, unitInfo, null, new FileUrlEnricher());
    }

    @Override
    @Nullable
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object ad, AdRequestInfo unitInfo) {
        // Wraps the ad with the currently loaded IronSource config, so the wrapper sees the same
        // object as onAdLoaded.
        adSource = new BannerAdWrapper(ad, unitInfo, adapter);
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Searches the ad object asynchronously for a WebView, using the config's lookup data for
        // the mediation network and the banner format, and passes any match to webViewAdManager.
        AdObjectFinder.findAdObjectAsync(AdObjectType.IRONSOURCE_BANNER_WEBVIEW, WebView.class, ad,
                adapter.getConfig().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER),
                (Callback<WebView>) webViewAdManager::onWebViewFound);
    }

    @Override
    public void refresh() {
        // Looks the config up again through AdapterManager, picking up a newly built object after
        // AdapterManager.reset.
        loadAdapter();
    }

    public final void loadAdapter() {
        adapter = (AdPlacement) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }
}
