/*
 * Base adapter that holds a weakly referenced ad object and its format, and forwards lifecycle and
 * verification calls to an optional inner AdAdapter and an AdCallback. verifyAd starts a cycle: it
 * tears down what the previous cycle left, stores the new callback and starts that callback's
 * timeout only when the ad's SDK is enabled. onAdQuality then reaches the stored callback to begin
 * display verification. While activeAd is null, state queries fall back to UNKNOWN and the
 * destroy, refresh and release calls on it are skipped; no code here assigns it a non-null value.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AbstractAdAdapter<T> implements DirectMediationAd {

    /**
     * Weak, so this adapter does not keep the ad object alive; release clears it, after which get
     * returns null.
     */
    public WeakReference<T> adRef;
    public AdFormat adFormat;
    public AdAdapter activeAd;
    public AdCallback adListener;
    public AdEventReporter adContext;

    public AbstractAdAdapter(@Nullable T adObject, AdFormat adFormat, @NonNull AdEventReporter adContext) {
        this.adRef = new WeakReference<>(adObject);
        this.adFormat = adFormat;
        this.adContext = adContext;
    }

    @Override
    public AdResult getAdResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void destroy() {
        if (activeAd != null) {
            activeAd.destroy();
        }
    }

    @Override
    public void setAdObject(@Nullable Object adObject) {

    }

    @Override
    public void onAdClicked2() {
        if (activeAd != null) {
            activeAd.refresh();
        }
    }

    @Override
    public AdStateResult getStateResult() {
        if (activeAd != null) {
            return activeAd.getStateResult();
        }
        return AdStateResult.UNKNOWN;
    }

    /**
     * Releases the callback and the inner adapter but keeps adRef, so verifyAd can reset the
     * previous cycle without losing the ad object.
     */
    public void releaseAd() {
        if (adListener != null) {
            adListener.release();
        }
        if (activeAd != null) {
            activeAd.release();
            activeAd = null;
        }
    }

    @Override
    public void release() {
        releaseAd();
        if (adListener != null) {
            adListener.release();
        }
        adRef.clear();
    }

    @Override
    public void verifyAd(@NonNull Object adObject, @Nullable String adContent, @NonNull AdSdk sdkFromAd, @Nullable String mediationUnitId, @Nullable String adNetworkUnitId, @Nullable String mediationCid, @Nullable String adNetworkCid, @Nullable Map<String, Object> extraData, @Nullable AdCallback adCallback) {
        // The previous cycle's callback and inner adapter are released before the new callback is
        // stored.
        releaseAd();
        adListener = adCallback;
        // The callback is stored even when the SDK is disabled, so onAdQuality can still reach it;
        // only the timeout is skipped.
        if (adListener == null || !AdapterManager.getInstance().isAdSdkEnabled(sdkFromAd)) return;
        adListener.startTimeout(adObject, adFormat, sdkFromAd.getId(), sdkFromAd.getName());
    }

    @Override
    public void onAdQuality(@NonNull Object adObject, @Nullable String adContent, @NonNull AdSdk sdkFromAd, @Nullable String mediationUnitId, @Nullable String adNetworkUnitId, @Nullable String mediationCid, @Nullable String adNetworkCid, @Nullable Map<String, Object> extraData, @Nullable AdQualityListener listener) {
        // Does nothing until verifyAd has stored a non-null callback.
        if (adListener != null) {
            adListener.beginDisplayVerification(adObject, listener);
        }
    }
}
