package p.haeg.ads;

import ai.meson.sdk.MesonSdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.inmobi.ads.InMobiInterstitial;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;

import java.util.Map;

/**
 * Adapter for interstitials loaded through the Meson SDK. It rebuilds the request info for each
 * load and keeps the created ad in activeAd, which is reused when an ad-quality callback arrives.
 */
public class MesonInterstitialAdapter extends AbstractAdAdapter<Object> {
    public MesonInterstitialAdapter(@Nullable Object adObj, @NonNull AdEventReporter adEventReporter) {
        super(adObj, AdFormat.INTERSTITIAL, adEventReporter);
    }


    @Override
    public void onAdQuality(@NonNull Object adObject, @Nullable String adContent, @NonNull AdSdk mediationSdk, @Nullable String mediationUnitId, @Nullable String adNetworkUnitId, @Nullable String mediationCid, @Nullable String adNetworkCid, @Nullable Map<String, Object> extraData, @Nullable AdQualityListener startListener) {
        // The superclass call runs first. If there is no active ad yet, because verifyAd has not run
        // or the factory returned null, this callback only does the superclass work.
        super.onAdQuality(adObject, adContent, mediationSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, startListener);
        if (this.activeAd != null) {
            this.activeAd.onAdViewAttached(adObject);
        }
    }

    @Override
    public void verifyAd(@NonNull Object adObject, @Nullable String adContent, @NonNull AdSdk mediationSdk, @Nullable String mediationUnitId, @Nullable String adNetworkUnitId, @Nullable String mediationCid, @Nullable String adNetworkCid, @Nullable Map<String, Object> extraData, @Nullable AdCallback startListener) {
        super.verifyAd(adObject, adContent, mediationSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, startListener);

        // A disabled SDK stops the load; the listener, if any, hears that the ad is not verified.
        if (!AdapterManager.getInstance().isAdSdkEnabled(mediationSdk)) {
            if (startListener != null) startListener.onAdNotVerified(adObject, AdFormat.INTERSTITIAL, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, mediationSdk.getId(), mediationSdk.getName(), System.currentTimeMillis());
        } else {
            reportSdkVersion();
            // Stays empty unless extraData holds "ad_unit_id". A key mapped to null passes
            // containsKey and then throws on toString.
            String adUnitId = "";
            if (extraData != null && extraData.containsKey("ad_unit_id")) {
                adUnitId = extraData.get("ad_unit_id").toString();
            }
            AdRequestInfo adRequestInfo = createMesonRequest(adObject, adUnitId, adContent);
            // The ad content is stored as given, and below adNetworkUnitId is stored as the
            // placement id.
            adRequestInfo.setAdContent(adContent);
            // The creative id falls back to mediationCid only when adNetworkCid is null. An empty
            // adNetworkCid is still used as the creative id.
            adRequestInfo.setNetworkName(adNetworkCid != null ? adNetworkCid : mediationCid);
            adRequestInfo.setExtras(extraData);
            adRequestInfo.setPlacementId(adNetworkUnitId);
            // The object is resolved before the factory call so the created ad and onAdLoaded get
            // the same object, either the found network ad or the original.
            Object resolvedAdObject = resolveAdObject(adObject, mediationSdk);
            AdAdapter createdAd = AdSdkResolver.createInterstitialForSdk(adContext, null, startListener, adRequestInfo, resolvedAdObject, mediationSdk);
            // Assigned even when the factory returns null, which drops any earlier active ad.
            this.activeAd = createdAd;
            if (createdAd != null) {
                createdAd.onAdLoaded(resolvedAdObject);
            }
        }
    }

    @NonNull
    public AdRequestInfo createMesonRequest(@NonNull Object adObject, String adUnitId, Object placementId) {
        return new AdRequestInfo(AdSdk.MESON, adObject, adUnitId);
    }

    @NonNull
    public Object resolveAdObject(Object originalAdObject, AdSdk resolvedSdk) {
        switch (resolvedSdk) {
            case GAM:
                if (AdUtils2.isClassAvailable("com.google.android.gms.ads.admanager.AdManagerInterstitialAd")) {
                    AdManagerInterstitialAd objectResponse = AdObjectFinder.findAdObjectSimple(AdManagerInterstitialAd.class, originalAdObject, 3);
                    if (objectResponse != null) {
                        return objectResponse;
                    }
                }
                break;
            case ADMOB:
                if (AdUtils2.isClassAvailable("com.google.android.gms.ads.interstitial.InterstitialAd")) {
                    InterstitialAd objectResponse = AdObjectFinder.findAdObjectSimple(InterstitialAd.class, originalAdObject, 3);
                    if (objectResponse != null) {
                        return objectResponse;
                    }
                }
                break;
            case INMOBI:
                if (AdUtils2.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
                    // InMobi uses the cached lookup keyed by object type, so a field path found
                    // once is reused on later loads. The other networks search again every time.
                    InMobiInterstitial objectResponse = AdObjectFinder.findAdObjectOrNull(AdObjectType.INMOBI_INTERSTITIAL_OBJECT, InMobiInterstitial.class, originalAdObject, 3);
                    if (objectResponse != null) {
                        return objectResponse;
                    }
                }
                break;
            case FACEBOOK:
                if (AdUtils2.isClassAvailable("com.facebook.ads.InterstitialAd")) {
                    com.facebook.ads.InterstitialAd objectResponse = AdObjectFinder.findAdObjectSimple(com.facebook.ads.InterstitialAd.class, originalAdObject, 3);
                    if (objectResponse != null) {
                        return objectResponse;
                    }
                }
                break;
            case MINTEGRAL:
                if (AdUtils2.isClassAvailable("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler")) {
                    MBBidInterstitialVideoHandler objectResponse = AdObjectFinder.findAdObjectSimple(MBBidInterstitialVideoHandler.class, originalAdObject, 3);
                    if (objectResponse != null) {
                        return objectResponse;
                    }
                }
                break;
            default:
                break;
        }
        return originalAdObject;
    }

    /**
     * Records the Meson SDK version on every load that is not rejected.
     */
    public void reportSdkVersion() {
        AdapterManager.getInstance().setAdapterVersion(AdSdk.MESON, MesonSdk.Companion.getSDKVersion());
    }
}
