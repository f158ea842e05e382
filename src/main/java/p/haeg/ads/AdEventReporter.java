/*
 * Turns ad verification outcomes into callback calls stamped with the current wall-clock time and
 * the SDK's id and name. Verified and not-verified results go only to the AdCallback and are
 * dropped when it is null. Blocked results prefer the AdCallback and fall back to the AHListener,
 * posted through runOnMainThread, only when no callback is given.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class AdEventReporter {
    public void reportNotVerified(@Nullable Object adObject, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason, AdSdk adSdk, @Nullable AdCallback callback) {
        if (callback == null) return;
        callback.onAdNotVerified(adObject, adFormat, reason, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
    }

    public void reportVerified(@Nullable Object adObject, @NonNull AdFormat adFormat, AdSdk adSdk, @Nullable AdCallback callback) {
        if (callback == null) return;
        callback.onAdVerified(adObject, adFormat, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
    }

    public void reportBlocked(@Nullable Object adObject, @NonNull AdFormat adFormat, @NonNull AdSdk adSdk, @Nullable String placementId, @NonNull String adUnitId, @Nullable AHListener ahListener, @Nullable AdCallback callback, @NonNull AdBlockReason[] adBlockReason) {
        if (callback != null) {
            // An empty or null placement id is passed on as an empty string, so the callback never
            // receives null for it.
            callback.onAdBlocked(adObject, adFormat, adBlockReason, TextUtils.isEmpty(placementId) ? "" : placementId, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
        } else {
            // With neither a callback nor a listener, the block event is not reported at all.
            if (ahListener == null) return;
            AdUtils2.runOnMainThread(() -> {
                ahListener.onAdBlocked(adObject, adUnitId, adFormat, adBlockReason);
            });
        }
    }
}
