package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Banner wrapper holding the ad object weakly, so it does not keep the ad alive after the ad is
 * released.
 */
public class VungleBannerWrapper2 extends BaseAdWrapper {

    public final WeakReference<Object> referent;
    public final VungleAdResolver adInfo;
    public final AdRequestInfo adSettings;

    public VungleBannerWrapper2(Object vungleData, AdRequestInfo adSettings, VungleBannerConfig configProvider) {
        this.referent = new WeakReference<>(vungleData);
        this.adSettings = adSettings;
        // readPlacementId() reads only adSettings, so adSettings must be assigned before this
        // line.
        this.adInfo = new VungleAdResolver(configProvider, adSettings.getSdk(), readPlacementId());
    }

    @Nullable
    public final String readPlacementId() {
        String placementId = AdUtils.INSTANCE.findPlacementKey(adSettings.getBundle(), "placementID");
        return adSettings.resolvePlacementId(placementId);
    }

    @Override
    @NonNull
    public String getAdUnitIdCached(@Nullable Object adWrapper) {
        // Prefers the unit id from the request settings. The creative id read from the ad object
        // is used only when that id is empty, and it may be null if the referent is already
        // collected.
        return !TextUtils.isEmpty(adSettings.resolveAdUnitId(getMediationSdk(), getAdSdk())) ? adSettings.resolveAdUnitId(getMediationSdk(), getAdSdk()) : adInfo.resolveCreativeId(referent.get());
    }

    @Override
    public @Nullable Double getPrice() {
        return adInfo.getTtDownload(referent);
    }

    @Override
    public @Nullable String getCreativeId() {
        return adInfo.getAdId(referent);
    }

    @Override
    public @Nullable String getAdUnitId() {
        return adInfo.getAdMarketId(referent);
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    @Override
    public @Nullable AdSdk getMediationSdk() {
        return adSettings.getSdk();
    }

    @Override
    public @NonNull AdFormatInfo getAdFormat() {
        return new AdFormatInfo(AdFormat.BANNER);
    }

    @Override
    public @Nullable String getNetworkName() {
        return adInfo.getAdTitle(referent);
    }

    @Override
    public @Nullable Object getAdObject() {
        return referent.get();
    }

    @Override
    public @Nullable AdSession getAdapterInfo() {
        return adInfo;
    }

    @Override
    public void onAdLoaded(@Nullable Object wrapperObject) {
        // Resets the resolver before loading, so a reload does not mix data from the earlier ad.
        adInfo.reset();
        adInfo.loadAd(referent);
    }

    @Override
    public void onPause() {
        adInfo.onDetach();
    }

    @Override
    public void destroy() {
        // Clears the weak reference; later getters then see a null ad object.
        referent.clear();
        adInfo.reset();
        adSettings.clear();
    }

    @Override
    public @Nullable ViewGroup getContainer() {
        return adSettings.getAdObject() instanceof ViewGroup ? (ViewGroup) adSettings.getAdObject() : null;
    }

    @Override public void onActivity(Activity activity) { }

    @Override public void onResume() { }

    @Override
    public @Nullable String getPlacement() {
        return adSettings.getPlacementInfo();
    }
}
