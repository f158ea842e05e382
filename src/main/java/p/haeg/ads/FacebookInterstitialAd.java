/*
 * Wraps a Facebook interstitial for reporting. It keeps a weak reference to the ad and the request
 * info, and hands creative data to a FacebookNativeAdData built for interstitial JSON. onAdLoaded
 * passes the loaded object to it, clear reloads it, and release clears it along with the request
 * info. Several getters return fixed values: zero eCPM, and null placement id and default tag.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookInterstitialAd extends AdWrapper implements AdProvider {

    public final AdRequestInfo adData;
    public final FacebookNativeAdData adapter;

    public FacebookInterstitialAd(Object adObject, AdRequestInfo adData) {
        // A weak reference, so this wrapper does not keep the ad object alive.
        setAdReference(new WeakReference<>(adObject));
        this.adData = adData;
        adapter = new FacebookNativeAdData(adData.getSdk(), AdFormat.INTERSTITIAL, AdObjectType.FACEBOOK_INTERSTITIAL_JSON);
    }

    @Nullable
    @Override
    public Double getEcpm() {
        // Returns 0 rather than null, so callers always get a value.
        return 0d;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return adapter.getRequestId();
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object nativeObj) {
        // The network name for the mediation and ad SDK pair is used first. When it is null or
        // empty, the extractor's content type is returned instead.
        return !TextUtils.isEmpty(adData.networkNameFor(getMediationSdk(), getAdSdk())) ? adData.networkNameFor(getMediationSdk(), getAdSdk()) : adapter.getContentType();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adData.getSdk();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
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

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return adapter;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObj) {
        // The extractor also gets only a weak reference to the loaded object.
        adapter.loadAd(new WeakReference<>(adObj));
    }

    @Override
    public void clear() {
        adapter.reload();
    }

    @Override
    public void release() {
        // The base release runs first, then the extractor and the request info are cleared.
        super.release();
        adapter.clearAd();
        adData.clear();
    }

    @Nullable
    @Override
    public String getDefaultTag() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adData.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.INTERSTITIAL_AD_JSON;
    }

    @Override
    public CreativeType createAdapter() {
        // Returns the media type the extractor found; no adapter is created here.
        return adapter.getMediaType();
    }
}
