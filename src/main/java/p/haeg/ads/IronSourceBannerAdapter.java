package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * Banner adapter for IronSource whose config comes from the shared AdapterManager cache.
 */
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
        // The adapter must be loaded before initialize, which may use it through the overridden
        // hooks.
        loadAdapter();
        initialize(param, unitInfo, null, new FileUrlEnricher());
    }

    @Override
    @Nullable
    public String getExtraInfo() {
        return null;
    }

    @Override
    public void createAdWrapper(Object ad, AdRequestInfo unitInfo) {
        adWrapper = new BannerAdWrapper(ad, unitInfo, adapter);
    }

    @Override
    public void locateAdView(Object ad) {
        // Assumes loadAdapter returned a non-null config; a missing one would throw here.
        AdObjectFinder.findAdObject(AdObject2.IRONSOURCE_BANNER_WEBVIEW, WebView.class, ad,
                adapter.getConfig().getActualMd(adWrapper.getMediationSdk(), AdFormat.BANNER),
                (AdViewCallback<WebView>) RewardedAdLoader::onAdViewFound);
    }

    @Override
    public void refreshAdapter() {
        // Re-reads the cache so a reset AdapterManager supplies the rebuilt config.
        loadAdapter();
    }

    public final void loadAdapter() {
        adapter = (AdPlacement) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.BANNER);
    }
}
