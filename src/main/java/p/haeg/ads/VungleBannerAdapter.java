/*
 * Tracks a Vungle banner. onAdLoaded accepts the banner view itself or an object that contains it.
 * For a container, it looks up a WebView asynchronously and attaches it. It then looks up the
 * VungleBannerView inside the container and calls itself again with that view, which attaches it
 * directly. refresh only reloads the config from the adapter manager.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.vungle.warren.ui.view.VungleBannerView;

/**
 * Banner adapter for Vungle; the config is loaded before bindAd because the adSource is built
 * from it.
 */
public class VungleBannerAdapter extends BaseAdAdapter {

    public VungleBannerConfig vungleConfig;

    public VungleBannerAdapter(
            @NonNull AdEventReporter context,
            @Nullable AHListener listener,
            @Nullable AdCallback callback,
            @NonNull AdRequestInfo adInfo,
            @NonNull Object adObject) {
        super(context, listener, callback, adInfo, adObject,AdFormat.BANNER, null, true);
        loadConfig();
        // Loading starts right after the config is set.
        loadAd(adObject, adInfo, null, new FileUrlEnricher());
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo adInfo) {
        // The config is captured when the ad is bound; a later refresh replaces vungleConfig but
        // not the copy held by adSource.
        adSource = new VungleBannerWrapper2 (adObject, adInfo, vungleConfig);
    }

    @Override
    public void onAdLoaded(Object object) {
        if(!(object instanceof VungleBannerView)) {
            // The lookup data depends on the mediation SDK reported by adSource and on the banner
            // format.
            AdObjectFinder.findAdObjectAsync(
                    AdObjectType.VUNGLE_BANNER_WEBVIEW,
                    WebView.class,
                    object,
                    vungleConfig.getAdvConfig().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER),
                    view -> {
                        // The WebView is attached before the banner-view lookup starts; a banner
                        // view found there comes back into onAdLoaded and takes the direct path.
                        webViewAdManager.attach(view);
                        AdObjectFinder.findAdObjectAsync(AdObjectType.VUNGLE_BANNER_VIEW, VungleBannerView.class, object, vungleConfig.getVbvConfig().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER), inner -> { if (inner != null) onAdLoaded(inner); });
                    });
            // Returns here so a container object is never cast to VungleBannerView.
            return;
        }
        webViewAdManager.attach((VungleBannerView) object);
    }

    @Override
    public void refresh() {
        // Only the config is reloaded; the bound adSource keeps the config it was given.
        loadConfig();
    }

    public final void loadConfig() {
      vungleConfig = (VungleBannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
    }
}
