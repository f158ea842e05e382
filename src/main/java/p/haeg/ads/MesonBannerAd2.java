package p.haeg.ads;

import ai.meson.sdk.MesonSdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Map;

public class MesonBannerAd2 extends AbstractAdAdapter<Object> {

    public MesonBannerAd2(@Nullable Object adObject, @NonNull AdEventReporter reporter) {
        super(adObject, AdFormat.BANNER, reporter);
    }

    @Override
    public void verifyAd(@NonNull Object layoutParams, @Nullable String adContent, @NonNull AdSdk adSdk, @Nullable String mediationUnitId,
                       @Nullable String adNetworkUnitId, @Nullable String mediationCid, @Nullable String adNetworkCid,
                       @Nullable Map<String, Object> extraData, @Nullable AdCallback callback) {
        super.verifyAd(layoutParams, adContent, adSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, callback);

        // With the SDK disabled, loading stops and a callback, if any, hears that the ad is not
        // verified.
        boolean initResult = AdapterManager.getInstance().isAdSdkEnabled(adSdk);
        if (!initResult) {
            if (callback != null) {
                callback.onAdNotVerified(
                        layoutParams,
                        AdFormat.BANNER,
                        DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                        adSdk.getId(),
                        adSdk.getName(),
                        System.currentTimeMillis()
                );
            }
            return;
        }

        // Records the Meson SDK version before the request is built.
        initSdk();

        // Stays empty when extraData is absent or lacks "ad_unit_id".
        String adUnitId = "";
        if (extraData != null && extraData.containsKey("ad_unit_id")) {
            adUnitId = extraData.get("ad_unit_id").toString();
        }

        AdRequestInfo request = createAdRequest(layoutParams, adUnitId, adContent);
        // The default createAdRequest ignores its adContent argument, so the ad content is set here.
        request.setAdContent(adContent);
        // A non-null adNetworkCid takes precedence over mediationCid.
        request.setNetworkName(adNetworkCid != null ? adNetworkCid : mediationCid);
        request.setExtras(extraData);
        request.setPlacementId(adNetworkUnitId);

        Object layoutObj = getAdObject(layoutParams, adSdk);

        AdAdapter ad = AdSdkResolver.createBannerForSdk(adContext, null, callback, request, layoutObj, null, adSdk);

        // activeAd is replaced even by null, so a later onAdQuality never reaches an ad
        // from an earlier load.
        activeAd = ad;

        // Loading is signalled at once, with layoutParams passed as the ad object.
        if (ad != null) ad.onAdLoaded(layoutParams);
    }

    @Override
    public void onAdQuality(
            @NonNull Object layoutParams,
            @Nullable String adContent,
            @NonNull AdSdk adSdk,
            @Nullable String mediationUnitId,
            @Nullable String adNetworkUnitId,
            @Nullable String mediationCid,
            @Nullable String adNetworkCid,
            @Nullable Map<String, Object> extraData,
            @Nullable AdQualityListener listener) {
        super.onAdQuality(layoutParams, adContent, adSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, listener);

        // Forwards the attach to the ad created by the most recent verifyAd, if there is one.
        if (activeAd != null) {
            activeAd.onAdViewAttached(layoutParams);
        }
    }

    @NonNull
    public Object getAdObject(Object layout, AdSdk adSdk) {
        return layout;
    }


    @NonNull
    public AdRequestInfo createAdRequest(@NonNull Object layout, String adUnitId, Object requestInfo) {
        return new AdRequestInfo(AdSdk.MESON, layout, adUnitId);
    }

    public void initSdk() {
        AdapterManager.getInstance().setAdapterVersion(AdSdk.MESON, MesonSdk.Companion.getSDKVersion());
    }
}
