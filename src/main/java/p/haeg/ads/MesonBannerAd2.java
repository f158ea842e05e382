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
    public void verifyAd(@NonNull Object layoutParams, @Nullable String uuid, @NonNull AdSdk adSdk, @Nullable String version,
                       @Nullable String pluginVersion, @Nullable String bName, @Nullable String fallbackBName,
                       @Nullable Map<String, Object> extras, @Nullable AdCallback callback) {
        super.verifyAd(layoutParams, uuid, adSdk, version, pluginVersion, bName, fallbackBName, extras, callback);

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

        // Stays empty when extras are absent or lack "ad_unit_id".
        String adUnitId = "";
        if (extras != null && extras.containsKey("ad_unit_id")) {
            adUnitId = extras.get("ad_unit_id").toString();
        }

        AdRequestInfo request = createAdRequest(layoutParams, adUnitId, uuid);
        // The default createAdRequest ignores its uuid argument, so the uuid is set here.
        request.setAdContent(uuid);
        // A non-null fallbackBName takes precedence over bName.
        request.setNetworkName(fallbackBName != null ? fallbackBName : bName);
        request.setExtras(extras);
        request.setPlacementId(pluginVersion);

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
            @Nullable String uuid,
            @NonNull AdSdk adSdk,
            @Nullable String version,
            @Nullable String pluginVersion,
            @Nullable String bName,
            @Nullable String fallbackBName,
            @Nullable Map<String, Object> extras,
            @Nullable AdQualityListener listener) {
        super.onAdQuality(layoutParams, uuid, adSdk, version, pluginVersion, bName, fallbackBName, extras, listener);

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
