package com.mibefen.sdk.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.List;
import java.util.Map;

import p.haeg.ads.AdCallback;
import p.haeg.ads.AdEventReporter;
import p.haeg.ads.AdRegistry;
import p.haeg.ads.DirectMediationAd;

/**
 * Direct mediation: a mediation platform marks itself integrated (before MibeFen.initialize) and,
 * from MibeFen.useAsDirectMediation(), has each registered ad verified and checked on display;
 * the verdicts go to its AdQualityListener.
 */
public class AdQualityAdapterManager {

    @NonNull
    public final AdEventReporter internalEventsBridge = new AdEventReporter();
    @NonNull
    public final AdRegistry<DirectMediationAd> directMediationAdReferences = new AdRegistry<>();
    /**
     * The field is volatile so a flag set on one thread is seen by the others without locking.
     */
    private volatile boolean mediationIntegrated = false;

    public boolean isMediationIntegrated() {
        return mediationIntegrated;
    }

    public void setMediationIntegrated(boolean mediationIntegrated) {
        this.mediationIntegrated = mediationIntegrated;
    }

    /**
     * Verifies a loaded ad registered through MibeFen's add methods; the listener gets verified,
     * blocked or not verified (e.g. TIMEOUT). Returns false when the ad is not registered.
     */
    public boolean verifyAd(@NonNull AdFormat adFormat, @NonNull Object ad, @Nullable String adContent, @NonNull AdSdk adNetworkSdk,
                            @Nullable String mediationUnitId, @Nullable String adNetworkUnitId, @Nullable String mediationCid,
                            @Nullable String adNetworkCid, @Nullable Map<String, Object> extraData, @Nullable AdQualityListener listener) {
        // The lookup is by format and ad object. An ad registered under a different format is not
        // found, and the method returns false.
        DirectMediationAd directMediationAd = directMediationAdReferences.getAd(adFormat, ad);
        if (directMediationAd == null) {
            return false;
        }
        // The listener is wrapped in an AdCallback, with null as the second argument, before the
        // verdict is delivered.
        directMediationAd.verifyAd(ad, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, new AdCallback(listener, null));
        return true;
    }

    /**
     * Tells the verified ad it is on screen; a block found on display goes to the listener's
     * onAdBlockedOnDisplay. Returns false when the ad is not registered.
     */
    public boolean onAdDisplayed(@NonNull AdFormat adFormat, @NonNull Object ad, @Nullable String adContent, @NonNull AdSdk adNetworkSdk,
                                 @Nullable String mediationUnitId, @Nullable String adNetworkUnitId, @Nullable String mediationCid,
                                 @Nullable String adNetworkCid, @Nullable Map<String, Object> extraData, @Nullable AdQualityListener listener) {
        DirectMediationAd directMediationAd = directMediationAdReferences.getAd(adFormat, ad);
        if (directMediationAd == null) {
            return false;
        }
        // Unlike verifyAd, the listener is passed on as is, without an AdCallback wrapper.
        directMediationAd.onAdQuality(ad, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, listener);
        return true;
    }

    /**
     * The ad is removed only under the given format, so an ad registered under another format
     * stays.
     */
    public void removeAd(@NonNull AdFormat adFormat, @NonNull Object ad) {
        directMediationAdReferences.unregister(adFormat, ad);
    }

    public void removeBannerViews(@NonNull List<ViewGroup> views) {
        directMediationAdReferences.unregisterBannerViews(views);
    }

    /**
     * Every registered direct-mediation ad is dropped, whatever its format.
     */
    public void removeAllViews() {
        directMediationAdReferences.clearAll();
    }
}
