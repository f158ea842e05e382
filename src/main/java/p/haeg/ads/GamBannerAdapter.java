package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class GamBannerAdapter extends BaseAdAdapter {

    public AdConfig gamConfig;

    public GamBannerAdapter(@NonNull AdEventReporter context,
                            @Nullable AHListener ahListener,
                            @Nullable AdCallback adCallback,
                            @NonNull AdRequestInfo adUnit,
                            @NonNull Object object) {
        // The config must be loaded before loadAd, because bindAdInfo passes gamConfig to the
        // wrapper.
        super(context, ahListener, adCallback, adUnit, object, AdFormat.BANNER, null, false);
        loadConfig();
        loadAd(object, adUnit, null, new FileUrlEnricher());
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object vendorAd, AdRequestInfo adUnit) {
        adSource = new GamBannerAd2(vendorAd, adUnit, gamConfig);
    }

    @Override
    public void onAdLoaded(Object vendorAd) {
        // The WebView is searched for asynchronously. The found WebView goes to webViewAdManager.
        AdObjectFinder.findAdObjectAsync(AdObjectType.GAM_BANNER_WEBVIEW,
                WebView.class,
                vendorAd,
                gamConfig.getGenericDetails().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER),
                webViewAdManager::onWebViewFound);
    }

    @Override
    public void refresh() {
        // Config is reloaded on refresh so that changes are picked up before the next start.
        loadConfig();
    }

    public final void loadConfig() {
        gamConfig = (AdConfig) AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.BANNER);
    }
}
