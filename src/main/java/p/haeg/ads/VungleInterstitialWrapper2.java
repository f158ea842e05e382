/*
 * Adapts a Vungle interstitial to the AdProvider interface. The ad is kept through a weak
 * reference, and creative id, ad id, market id, ad type and the eCPM value are all read from it
 * through the given AdvertisementTracker. Request-level values, such as the mediating SDK,
 * fallback ad unit and placement info, come from the AdRequestInfo. onAdLoaded hands the wrapped
 * ad to the tracker, clear releases only the tracker, and release also clears the request data.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class VungleInterstitialWrapper2 extends AdWrapper implements AdProvider {

    public final AdvertisementTracker vungleConfig;
    public final AdRequestInfo adData;

    public VungleInterstitialWrapper2(Object ad, AdRequestInfo adData, AdvertisementTracker vungleConfig) {
        setAdReference(new WeakReference<>(ad));
        this.adData = adData;
        this.vungleConfig = vungleConfig;
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object ad) {
        // Ignores the argument: a non-empty network name from the request for this SDK pair wins,
        // otherwise the tracker's creative id for the wrapped ad is used.
        if (!TextUtils.isEmpty(adData.networkNameFor(getMediationSdk(), getAdSdk()))) {
            return adData.networkNameFor(getMediationSdk(), getAdSdk());
        } else {
            return vungleConfig.getCreativeId(getAdObject());
        }
    }

    @Nullable
    @Override
    public Double getEcpm() {
        // The eCPM reported is the tracker's getDownloadTime value for the wrapped ad.
        return vungleConfig.getDownloadTime(getAdObject());
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return vungleConfig.getAdId(getAdObject());
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        String adUnit = vungleConfig.getAdMarketId(getAdObject());
        // Only null falls back to the request's ad unit id; an empty string from the tracker is
        // returned as is.
        return adUnit != null ? adUnit : adData.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adData.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return null;
    }

    @NonNull
    @Override
    public CreativeType createAdapter() {
        return vungleConfig.getAdType();
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return vungleConfig;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // binds the wrapped ad object; the argument is not used
        if (getAdObject() == null) {
            return;
        }
        vungleConfig.loadAdvertisement(new WeakReference<>(getAdObject()));
    }

    @Override
    public void clear() {
        // Leaves the ad reference and request data in place; only release below clears those.
        vungleConfig.release();
    }

    @Override
    public void release() {
        // The base release runs first, then the tracker and request data are cleared.
        super.release();
        vungleConfig.clear();
        adData.clear();
    }

    @Nullable
    @Override
    public String getDefaultTag() {
        return null;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return adData.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.INTERSTITIAL_AD_JSON;
    }
}
