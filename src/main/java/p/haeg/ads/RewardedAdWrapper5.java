/*
 * Adapts a rewarded ad, reached through a mediation listener, to the SDK's verification flow.
 * verifyAd runs the base check, then reports AD_NETWORK_NOT_SUPPORTED and stops if AdapterManager
 * has the SDK disabled. Otherwise it records the Meson SDK version, builds an AdRequestInfo, digs
 * the network's own ad object out of the listener and passes it to AdSdkResolver, then marks the
 * resulting activeAd as loaded. onAdQuality forwards the ad object to that activeAd, so it has an
 * effect only after verifyAd has created one.
 */
package p.haeg.ads;

import ai.meson.sdk.MesonSdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.inmobi.ads.InMobiInterstitial;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;

import java.util.Map;

/**
 * Wrapper implementation for {@link AdSdk#MESON} Rewarded ad smart listeners, used to handle all required event callbacks.
 */
public class RewardedAdWrapper5 extends AbstractAdAdapter<Object> {

    /**
     * An empty reporter kept apart from the constructor's callback; verifyAd passes this field,
     * not the constructor argument or its own callback parameter, as the reporter to
     * AdSdkResolver.
     */
    public final AdEventReporter callback = new AdEventReporter() {
    };

    public RewardedAdWrapper5(@Nullable Object adObject, @NonNull AdEventReporter callback) {
        super(adObject, AdFormat.REWARDED, callback);
    }

    @Override
    public void verifyAd(
            @NonNull Object originalAdEventsListener,
            @Nullable String adContent,
            @NonNull AdSdk sdkType,
            @Nullable String mediationUnitId,
            @Nullable String adNetworkUnitId,
            @Nullable String mediationCid,
            @Nullable String adNetworkCid,
            @Nullable Map<String, Object> extraData,
            @Nullable AdCallback callback) {
        // The base call runs first, even when the SDK turns out to be disabled below.
        super.verifyAd(
                originalAdEventsListener,
                adContent,
                sdkType,
                mediationUnitId,
                adNetworkUnitId,
                mediationCid,
                adNetworkCid,
                extraData,
                callback);

        if (!AdapterManager.getInstance().isAdSdkEnabled(sdkType)) {
            if (callback != null) {
                // The timestamp is taken at the moment of reporting, and the SDK id and name come
                // from the sdkType being verified.
                callback.onAdNotVerified(
                        originalAdEventsListener,
                        AdFormat.REWARDED,
                        DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                        sdkType.getId(),
                        sdkType.getName(),
                        System.currentTimeMillis());
            }
            return;
        }

        // Registers the Meson SDK version with AdapterManager before any request is built.
        initSdk();

        // Empty unless extraData carries an "ad_unit_id"; a present key with a null value throws on
        // toString.
        String adunit = "";

        if (extraData != null && extraData.containsKey("ad_unit_id")) {
            adunit = extraData.get("ad_unit_id").toString();
        }
        // The request starts with the ad unit from extraData, which the next line replaces with the
        // ad content.
        var requestInfo = createRequest(originalAdEventsListener, adunit, adContent);
        requestInfo.setAdUnitId(adContent);
        // A non-null adNetworkCid wins over mediationCid; both null leaves the creative id null.
        requestInfo.setNetworkName(adNetworkCid != null ? adNetworkCid : mediationCid);
        requestInfo.setExtras(extraData);
        // The adNetworkUnitId argument is stored as the placement id, not mediationUnitId.
        requestInfo.setPlacementId(adNetworkUnitId);
        // Unwrapping happens before the factory call so the same resolved object goes both to the
        // factory and to onAdLoaded.
        var adObject = unwrapAd(originalAdEventsListener, sdkType);
        // The method's AdCallback goes in as the third argument; if the resolver returns null,
        // onAdLoaded is skipped and activeAd is null for onAdQuality.
        this.activeAd = AdSdkResolver.createRewardedForSdk(this.callback, null, callback, requestInfo, adObject, sdkType);
        if (activeAd != null) {
            activeAd.onAdLoaded(adObject);
        }
    }

    @Override
    public void onAdQuality(
            @NonNull Object adObject,
            @Nullable String adContent,
            @NonNull AdSdk adSdk,
            @Nullable String mediationUnitId,
            @Nullable String adNetworkUnitId,
            @Nullable String mediationCid,
            @Nullable String adNetworkCid,
            @Nullable Map<String, Object> extraData,
            @Nullable AdQualityListener adQualityListener) {

        super.onAdQuality(
                adObject,
                adContent,
                adSdk,
                mediationUnitId,
                adNetworkUnitId,
                mediationCid,
                adNetworkCid,
                extraData,
                adQualityListener
        );

        // Runs after the base destroy; with no ad created by verifyAd there is nothing more to tear
        // down.
        if (activeAd != null) {
            activeAd.onAdViewAttached(adObject);
        }
    }

    @NonNull
    public AdRequestInfo createRequest(@NonNull Object instance, String adUnit, Object adTag) {
        // Always tagged AdSdk.MESON, whichever sdkType verifyAd was called with.
        return new AdRequestInfo(AdSdk.MESON, instance, adUnit);
    }

    public void initSdk() {
        AdapterManager.getInstance().setAdapterVersion(AdSdk.MESON, MesonSdk.Companion.getSDKVersion());
    }

    @NonNull
    public Object unwrapAd(Object adObject, AdSdk adSdk) {
        // Each case checks class availability by name first, so the network's class literal is
        // evaluated only when AdUtils2 reports that class present; every search passes a limit of
        // 3.
        switch (adSdk) {
            case ADMOB:
                if (AdUtils2.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
                    var unwrapped = AdObjectFinder.findAdObjectSimple(RewardedAd.class, adObject, 3);
                    if (unwrapped != null) {
                        return unwrapped;
                    }
                }
                break;
            // Same lookup as ADMOB, since both deliver a RewardedAd.
            case GAM:
                if (AdUtils2.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")) {
                    var unwrapped = AdObjectFinder.findAdObjectSimple(RewardedAd.class, adObject, 3);
                    if (unwrapped != null) {
                        return unwrapped;
                    }
                }
                break;
            case FACEBOOK:
                if (AdUtils2.isClassAvailable("com.facebook.ads.RewardedVideoAd")) {
                    var unwrapped = AdObjectFinder.findAdObjectSimple(RewardedVideoAd.class, adObject, 3);
                    if (unwrapped != null) {
                        return unwrapped;
                    }
                }
                break;
            case INMOBI:
                if (AdUtils2.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
                    // InMobi rewarded ads are looked up as InMobiInterstitial objects under the
                    // INMOBI_REWARDED_OBJECT type.
                    var unwrapped = AdObjectFinder.findAdObjectOrNull(AdObjectType.INMOBI_REWARDED_OBJECT, InMobiInterstitial.class, adObject, 3);
                    if (unwrapped != null) {
                        return unwrapped;
                    }
                }
                break;
            case MINTEGRAL:
                if (AdUtils2.isClassAvailable("com.mbridge.msdk.out.MBBidRewardVideoHandler")) {
                    var unwrapped = AdObjectFinder.findAdObjectSimple(MBBidRewardVideoHandler.class, adObject, 3);
                    if (unwrapped != null) {
                        return unwrapped;
                    }
                }
                break;
            default:
                break;
        }
        // Reached when the SDK has no case here, its class is absent or nothing is found; the
        // listener object itself is then treated as the ad.
        return adObject;
    }
}
