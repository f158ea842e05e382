package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Wraps a Facebook interstitial; its details come from a FacebookNativeAdData session that reads
 * the ad as JSON.
 */
public class FacebookInterstitialAd extends BaseAdWrapper implements AdProvider {

    public final AdRequestInfo adData;
    public final FacebookNativeAdData adapter;

    public FacebookInterstitialAd(Object adObject, AdRequestInfo adData) {
        // Held weakly so the wrapper does not keep the ad alive.
        setAdReference(new WeakReference<>(adObject));
        this.adData = adData;
        adapter = new FacebookNativeAdData(adData.getSdk(), AdFormat.INTERSTITIAL, AdViewType.FACEBOOK_INTERSTITIAL_JSON);
    }

    @Nullable
    @Override
    public Double getPrice() {
        // Price is reported as zero, not as unknown.
        return 0d;
    }

    @Nullable
    @Override
    public String getAdLabel() {
        // The label is the session's request id.
        return adapter.getRequestId();
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object nativeObj) {
        // A creative id from the request wins; the session's content type is used only when that
        // id is null or empty.
        return !TextUtils.isEmpty(adData.getCreativeId(getMediationSdk(), getAdSdk())) ? adData.getCreativeId(getMediationSdk(), getAdSdk()) : adapter.getContentType();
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
    public AdFormatInfo getAdFormat() {
        return new AdFormatInfo(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return null;
    }

    @Nullable
    @Override
    public AdSession getAdSession() {
        return adapter;
    }

    @Override
    public void setAdObject(@Nullable Object adObj) {
        // The session receives the ad only through a weak reference.
        adapter.loadAd(new WeakReference<>(adObj));
    }

    @Override
    public void reload() {
        adapter.reload();
    }

    @Override
    public void release() {
        // Base cleanup runs first, then the session and the request data are cleared.
        super.release();
        adapter.clearAd();
        adData.clear();
    }

    @Nullable
    @Override
    public String getAdTag() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adData.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdContentKind getContentKind() {
        return AdContentKind.INTERSTITIAL_AD_JSON;
    }

    @Override
    public CreativeType getAdCreativeType() {
        return adapter.getMediaType();
    }
}
