package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class GamBannerAdapter extends BaseAdAdapter {

    public AdConfig gamConfig;

    public GamBannerAdapter(@NonNull AdContext context,
                            @Nullable AHListener ahListener,
                            @Nullable AdCallback adCallback,
                            @NonNull AdRequestInfo adUnit,
                            @NonNull Object object) {
        // The config must be loaded before bindAd, because attachAdObject passes gamConfig to the
        // wrapper.
        super(context, ahListener, adCallback, adUnit, object, AdFormat.BANNER, null, false);
        loadConfig();
        bindAd(object, adUnit, null, new FileUrlEnricher());
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return null;
    }

    @Override
    public void attachAdObject(Object vendorAd, AdRequestInfo adUnit) {
        adWrapper = new GamBannerAd2(vendorAd, adUnit, gamConfig);
    }

    @Override
    public void onStart(Object vendorAd) {
        // The WebView is searched for asynchronously. The result is sent to the overload of
        // onStart that takes the found object.
        AdObjectFinder.findAdObjectAsync(AdObjectType.GAM_BANNER_WEBVIEW,
                WebView.class,
                vendorAd,
                gamConfig.getWebViewConfig().getActualMd(adWrapper.getMediationSdk(), AdFormat.BANNER),
                this::onStart);
    }

    @Override
    public void pause() {
        // Config is reloaded on pause so that changes are picked up before the next start.
        loadConfig();
    }

    public final void loadConfig() {
        gamConfig = (AdConfig) AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.BANNER);
    }
}
