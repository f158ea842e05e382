package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.vungle.warren.ui.view.VungleBannerView;

/**
 * Banner adapter for Vungle; the config is loaded before bindAd because the presenter is built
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
        bindAd(adObject, adInfo, null, new BannerHelper());
    }

    @Nullable
    @Override
    public String getAdDisplayName() {
        return null;
    }

    @Override
    public void createBannerPresenter(Object adObject, AdRequestInfo adInfo) {
        presenter = new VungleBannerWrapper2 (adObject, adInfo, vungleConfig);
    }

    @Override
    public void onViewReady(Object object) {
        // If the object is not the Vungle banner view itself, the adapter searches it for a
        // WebView, then resolves the inner view and calls back into this method. That repeats
        // until a VungleBannerView arrives.
        if(!(object instanceof VungleBannerView)) {
            AdViewFinder.findAdObjectAsync(
                    AdViewType.VUNGLE_BANNER_WEBVIEW,
                    WebView.class,
                    object,
                    vungleConfig.getAdvConfig().getActualMd(presenter.getMediationSdk(), AdFormat.BANNER),
                    view -> {
                        viewTracker.attach(view);
                        ViewResolver.resolve(object, vungleConfig.getUrlsConfig().getActualMd(presenter.getMediationSdk(), AdFormat.BANNER), this::onViewReady);
                    });
            return;
        }
        viewTracker.attach((VungleBannerView) object);
    }

    @Override
    public void onRefresh() {
        // The config is reloaded on each refresh so a refreshed banner uses the current settings.
        loadConfig();
    }

    public final void loadConfig() {
      vungleConfig = (VungleBannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
    }
}
