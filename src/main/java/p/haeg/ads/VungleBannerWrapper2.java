/*
 * Exposes a Vungle banner through AdWrapper. The banner data is held weakly, and most lookups go
 * to a VungleAdResolver built from the banner config, the mediation SDK and the placement id found
 * in the request bundle. The creative id prefers adSettings.networkNameFor and falls back to the
 * resolver. getEcpm, getCreativeId, getAdUnitId and getNetworkName each read through the weak
 * reference. onAdLoaded resets the resolver and loads it from the referent, clear detaches the
 * resolver, and release clears the referent, the resolver and adSettings.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class VungleBannerWrapper2 extends AdWrapper {

    public final WeakReference<Object> referent;
    public final VungleAdResolver adInfo;
    public final AdRequestInfo adSettings;

    public VungleBannerWrapper2(Object vungleData, AdRequestInfo adSettings, VungleBannerConfig configProvider) {
        this.referent = new WeakReference<>(vungleData);
        this.adSettings = adSettings;
        // adSettings must be assigned first, because readPlacementId reads its bundle.
        this.adInfo = new VungleAdResolver(configProvider, adSettings.getSdk(), readPlacementId());
    }

    @Nullable
    public final String readPlacementId() {
        // The bundle lookup result, possibly null, is passed to adSettings.getPlacement, whose
        // result is returned as the placement id.
        String placementId = AdUtils.INSTANCE.findPlacementKey(adSettings.getBundle(), "placementID");
        return adSettings.getPlacement(placementId);
    }

    @Override
    @NonNull
    public String getCreativeIdFor(@Nullable Object adWrapper) {
        // networkNameFor is called twice, once for the test and once for the result. The resolver
        // is used only when that name is null or empty, and it receives referent.get(), which is
        // null once the banner is collected or released.
        return !TextUtils.isEmpty(adSettings.networkNameFor(getMediationSdk(), getAdSdk())) ? adSettings.networkNameFor(getMediationSdk(), getAdSdk()) : adInfo.resolveCreativeId(referent.get());
    }

    @Override
    public @Nullable Double getEcpm() {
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
    public @NonNull DisplaySize getConfig() {
        return new DisplaySize(AdFormat.BANNER);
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
    public @Nullable AdObjectHolder2 getAdapterListener() {
        return adInfo;
    }

    @Override
    public void onAdLoaded(@Nullable Object wrapperObject) {
        adInfo.reset();
        adInfo.loadAd(referent);
    }

    @Override
    public void clear() {
        adInfo.onDetach();
    }

    @Override
    public void release() {
        // After this, getAdObject returns null and the resolver finds no banner through referent.
        referent.clear();
        adInfo.reset();
        adSettings.clear();
    }

    @Override
    public @Nullable ViewGroup getContainer() {
        // Only a ViewGroup ad object counts as a container; anything else gives null.
        return adSettings.getAdObject() instanceof ViewGroup ? (ViewGroup) adSettings.getAdObject() : null;
    }

    @Override public void attachActivity(Activity activity) { }

    @Override public void onShow() { }

    @Override
    public @Nullable String getPlacementId() {
        return adSettings.getPlacementInfo();
    }
}
