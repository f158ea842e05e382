/*
 * Decides which ad network SDK an ad unit belongs to for a given format and builds the matching
 * per-network adapter. Each public create method calls resolveSdk first and returns null when it
 * yields nothing. Otherwise it hands off to a ForSdk method, which records the chosen SDK on the
 * request info and switches on it. Resolution reads the global configuration from MibeFen: the
 * explicit unit-id lists per network and format are checked first, then the adapter-name lookup.
 * The result must also pass AdapterManager's enabled check. A network with no case for a format
 * yields null.
 */
package p.haeg.ads;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;
import java.util.Map;

public class AdSdkResolver {

    /**
     * In mediation test mode the caller's default SDK is used directly, and both configuration
     * lookups are skipped. Otherwise the unit-id lists are searched first. For example, if the
     * configuration maps ADMOB to BANNER to ["u1"], resolving "u1" as BANNER gives ADMOB without
     * consulting the adapter lookup.
     */
    @Nullable
    public static AdSdk resolveSdk(@NonNull AdSdk defaultAdSdk, boolean isMediationTest, @NonNull String adUnitId, AdFormat adFormat) {
        AdSdk adSdk;
        if (!isMediationTest) {
            // The ad unit is not mapped in the configuration: fall back to the adapter lookup
            if ((adSdk = findSdkByUnitId(adUnitId, adFormat)) == null) {
                // Reached only when the unit id is not listed for this format in the
                // configuration. The adapter-name lookup result is kept only if
                // isMonitoredWithoutUnitList returns true; otherwise resolution stops with null.
                if (!isMonitoredWithoutUnitList(adSdk = AdapterManager.getInstance().getAdSdkByAdapterName2(adUnitId, adFormat), adFormat)) {
                    return null;
                }
            }
        } else {
            adSdk = defaultAdSdk;
        }
        // The enabled check applies on every path, including to the default SDK in test mode, so a
        // disabled SDK resolves to null.
        return AdapterManager.getInstance().isAdSdkEnabled(adSdk) ? adSdk : null;
    }

    /**
     * Passes a null AdCallback to the per-SDK builder; the adView argument is used only by the
     * AdColony case.
     */
    @Nullable
    public static AdAdapter createBanner(@NonNull AdSdk defaultAdSdk, boolean isMediationTest, @NonNull String adUnitId, @NonNull AdEventReporter adContext, @Nullable AHListener ahListener, @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject, @Nullable ViewGroup adView) {
        AdSdk adSdk;
        if ((adSdk = resolveSdk(defaultAdSdk, isMediationTest, adUnitId, AdFormat.BANNER)) == null) return null;
        return createBannerForSdk(adContext, ahListener, null, adRequestInfo, adObject, adView, adSdk);
    }

    /**
     * adSdk must be non-null, because a switch on a null enum throws NullPointerException; the
     * create methods ensure this by returning early. setSdk runs before any constructor, so every
     * adapter sees the chosen SDK on the request info.
     */
    @Nullable
    public static BaseAdAdapter createBannerForSdk(@NonNull AdEventReporter adContext, @Nullable AHListener ahListener, @Nullable AdCallback adCallback, @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject, @Nullable ViewGroup adView, AdSdk adSdk) {
        adRequestInfo.setSdk(adSdk);
        switch (adSdk) {
            case ADCOLONY:
                return new AdColonyBannerAd2(adContext, ahListener, adCallback, adRequestInfo, adObject, adView);
            case ADMOB:
                return new AdMobBannerAd(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case APPLOVIN:
                return new AppLovinBannerWrapper(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case GAM:
                return new GamBannerAdapter(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case FACEBOOK:
                return new FacebookBannerAd(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case FYBER:
                return new FyberBannerAd(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case IRONSOURCE:
                return new IronSourceBannerAdapter(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case UNITY:
                return new UnityBannerAd(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case MINTEGRAL:
                return new MintegralBannerAd(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case INMOBI:
                return new InMobiBannerAd(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case VUNGLE:
                return new VungleBannerAdapter(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case CHARTBOOST:
                return new ChartboostBannerHandler(adContext, ahListener, adCallback, adRequestInfo, adObject);
            case MESON:
                return new MesonBannerAd(adContext, ahListener, adCallback, adRequestInfo, adObject);
        }
        return null;
    }

    /**
     * Follows the same flow as createBanner, using the INTERSTITIAL format.
     */
    @Nullable
    public static AdAdapter createInterstitial(@NonNull AdSdk defaultAdSdk, boolean isMediationTest, @NonNull String adUnitId, @NonNull AdEventReporter adContext, @Nullable AHListener ahListener, @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject) {
        AdSdk adSdk;
        if ((adSdk = resolveSdk(defaultAdSdk, isMediationTest, adUnitId, AdFormat.INTERSTITIAL)) == null)
            return null;
        return createInterstitialForSdk(adContext, ahListener, null, adRequestInfo, adObject, adSdk);
    }

    /**
     * AppLovin, Fyber and Chartboost go through a factory whose createWrapper chooses the concrete
     * adapter. The Vungle adapter is built without the ad object.
     */
    @Nullable
    public static AdAdapter createInterstitialForSdk(@NonNull AdEventReporter adContext, @Nullable AHListener ahListener, @Nullable AdCallback originalAdCallback, @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject, AdSdk adSdk) {
        adRequestInfo.setSdk(adSdk);
        switch (adSdk) {
            case ADCOLONY:
                return new AdColonyInterstitialAd(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case ADMOB:
                return new AdMobInterstitialAd(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case APPLOVIN:
                return new AdWrapperFactory2().createWrapper(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case GAM:
                return new InterstitialAdAdapter(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case FACEBOOK:
                return new FacebookInterstitialAdapter(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case FYBER:
                // FyberInterstitialFactory reads adRequestInfo.getSdk(), which is why setSdk has
                // to run before this switch.
                return new FyberInterstitialFactory().createWrapper(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case IRONSOURCE:
                return new IronSourceInterstitialWrapper(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case UNITY:
                return new UnityInterstitialAd2(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case MINTEGRAL:
                return new MintegralInterstitialWrapper(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case INMOBI:
                return new InMobiInterstitialAdapter(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case VUNGLE:
                return new VungleInterstitialAdapter(adContext, ahListener, originalAdCallback, adRequestInfo);
            case CHARTBOOST:
                return new ChartboostAdFactory().createWrapper(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
        }
        return null;
    }

    /**
     * Follows the same flow as createBanner, using the REWARDED format.
     */
    @Nullable
    public static AdAdapter createRewarded(@NonNull AdSdk defaultAdSdk, boolean isMediationTest, @NonNull String adUnitId, @NonNull AdEventReporter adContext, @Nullable AHListener ahListener, @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject) {
        AdSdk adSdk;
        if ((adSdk = resolveSdk(defaultAdSdk, isMediationTest, adUnitId, AdFormat.REWARDED)) == null)
            return null;
        return createRewardedForSdk(adContext, ahListener, null, adRequestInfo, adObject, adSdk);
    }

    /**
     * Covers the same twelve networks as interstitials, again using factories for AppLovin, Fyber
     * and Chartboost.
     */
    @Nullable
    public static AdAdapter createRewardedForSdk(@NonNull AdEventReporter adContext, @Nullable AHListener ahListener, @Nullable AdCallback originalAdCallback, @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject, AdSdk adSdk) {
        adRequestInfo.setSdk(adSdk);
        switch (adSdk) {
            case ADCOLONY:
                return new AdColonyRewardedAdapter(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case ADMOB:
                return new RewardedAdapter3(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case GAM:
                return new GamRewardedAd(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case APPLOVIN:
                return new ApplovinAdHandlerFactory().createWrapper(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case FACEBOOK:
                return new FacebookRewardedAd(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case FYBER:
                return new FyberAdEventBuilder().createWrapper(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case IRONSOURCE:
                return new IronSourceRewardedAdapter(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case UNITY:
                return new RewardedAdSession(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case MINTEGRAL:
                return new MintegralRewardedAd(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case INMOBI:
                return new InMobiRewardedAdapter(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case VUNGLE:
                return new VungleRewardedAd2(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case CHARTBOOST:
                return new ChartboostRewardedFactory().createWrapper(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);

        }
        return null;
    }

    /**
     * Follows the same flow as createBanner, using the REWARDED_INTERSTITIAL format.
     */
    @Nullable
    public static AdAdapter createRewardedInterstitial(@NonNull AdSdk defaultAdSdk, boolean isMediationTest, @NonNull String adUnitId, @NonNull AdEventReporter adContext, @Nullable AHListener ahListener, @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject) {
        AdSdk adSdk;
        if ((adSdk = resolveSdk(defaultAdSdk, isMediationTest, adUnitId, AdFormat.REWARDED_INTERSTITIAL)) == null)
            return null;
        return createRewardedInterstitialForSdk(adContext, ahListener, null, adRequestInfo, adObject, adSdk);
    }

    /**
     * Only GAM and ADMOB have adapters for this format; any other resolved SDK yields null.
     */
    @Nullable
    public static AdAdapter createRewardedInterstitialForSdk(@NonNull AdEventReporter adContext, @Nullable AHListener ahListener, @Nullable AdCallback originalAdCallback, @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject, AdSdk adSdk) {
        adRequestInfo.setSdk(adSdk);
        switch (adSdk) {
            case GAM:
                return new GamRewardedInterstitialAd(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
            case ADMOB:
                return new AdMobRewardedInterstitialAd(adContext, ahListener, originalAdCallback, adRequestInfo, adObject);
        }
        return null;
    }

    /**
     * Unlike the other create methods, this one builds its result inline and never calls setSdk on
     * adRequestInfo. It returns an AdConfigPair of two objects chosen per network.
     */
    @Nullable
    public static AdConfigPair createNative(@NonNull AdSdk defaultAdSdk, boolean isMediationTest, @NonNull String adUnitId, @NonNull AdRequestInfo adRequestInfo, @NonNull Object adObject) {
        AdSdk adSdk;
        if ((adSdk = resolveSdk(defaultAdSdk, isMediationTest, adUnitId, AdFormat.NATIVE)) == null)
            return null;
        switch (adSdk) {
            case APPLOVIN:
                return new AdConfigPair(new ChartboostNativeEvents(), new AppLovinNativeAdapter(adObject, adRequestInfo));
            case FACEBOOK:
                return new AdConfigPair(new FacebookNativeEvents(), new FacebookNativeAd(adRequestInfo));
            case INMOBI:
                return new AdConfigPair(new InMobiNativeMapper(), new InMobiNativeAdapter(adObject, adRequestInfo));
            case MINTEGRAL:
                return new AdConfigPair(new DefaultJsonExtractor(), new MintegralNativeTracker(adObject, adRequestInfo));
            case ADMOB:
            case GAM:
                // AdMob and GAM share one branch, and the runtime type of the ad object picks the
                // variant. A NativeAd gets FallbackNativeAdapter with the first JSON id, and a
                // NativeCustomFormatAd gets GamNativeAd with the custom-format JSON id.
                if (adObject instanceof NativeAd)
                    return new AdConfigPair(new NativeAdJsonSerializer(), new FallbackNativeAdapter(adSdk, adRequestInfo, new AdmobGamNativeAdReflectionIds(AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_JSON, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT)));
                if (adObject instanceof NativeCustomFormatAd)
                    return new AdConfigPair(new NativeAdJsonSerializer(), new GamNativeAd(adSdk, adRequestInfo, new AdmobGamNativeAdReflectionIds(AdObjectType.ADMOB_GAM_UNIFIED_CUSTOM_FORMAT_NATIVE_JSON, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT)));
                // Reached when the ad object is neither type; it reuses FallbackNativeAdapter with
                // the _2 JSON id and the same object ids.
                return new AdConfigPair(new NativeAdJsonSerializer(), new FallbackNativeAdapter(adSdk, adRequestInfo, new AdmobGamNativeAdReflectionIds(AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_JSON_2, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_OBJECT, AdObjectType.ADMOB_GAM_UNIFIED_NATIVE_CUSTOM_OBJECT)));
        }
        return null;
    }

    /**
     * Returns the first network whose list for adFormat contains the unit id. When an id appears
     * under several networks, the map's iteration order decides which one wins. Returns null when
     * there is no configuration, the unit id is null, or nothing matches. For example, {FACEBOOK:
     * {NATIVE: ["x"]}} with ("x", BANNER) gives null because the BANNER key is absent.
     */
    @Nullable
    public static AdSdk findSdkByUnitId(@NonNull String adUnitId, AdFormat adFormat) {
        if (MibeFen.getAHSdkConfiguration() != null && adUnitId != null) {
            for (Map.Entry<AdSdk, Map<AdFormat, List<String>>> adSdkByUnitIds : MibeFen.getAHSdkConfiguration().getMonitoredSpecificAdNetworks().entrySet()) {
                List<String> adUnitIds;
                // A format that maps to a null list is skipped here rather than throwing.
                if (adSdkByUnitIds.getValue().containsKey(adFormat) && (adUnitIds = adSdkByUnitIds.getValue().get(adFormat)) != null && adUnitIds.contains(adUnitId)) {
                    return adSdkByUnitIds.getKey();
                }
            }
        }
        return null;
    }

    /**
     * With no configuration every adapter-name result passes. With a configuration, it is true
     * only if the network is allowed and has no entry for this format. If it has one,
     * findSdkByUnitId has already searched that list without a match, so the unit is rejected.
     */
    public static boolean isMonitoredWithoutUnitList(AdSdk adSdkByAdapterName, AdFormat adFormat) {
        if (MibeFen.getAHSdkConfiguration() == null) {
            return true;
        }
        return isSdkEnabled(adSdkByAdapterName) && !isFormatConfigured(adSdkByAdapterName, adFormat);
    }

    public static boolean isSdkEnabled(AdSdk adSdkByAdapterName) {
        // No null check here, so callers must ensure the configuration exists;
        // isMonitoredWithoutUnitList does this first.
        return AdUtils2.isAllowedValue(MibeFen.getAHSdkConfiguration().getMonitoredAdNetworks(), adSdkByAdapterName);
    }

    /**
     * True when the network's map has the format key, even if the list there is empty. For
     * example, {VUNGLE: {REWARDED: []}} counts as configured, so isMonitoredWithoutUnitList
     * returns false for VUNGLE with REWARDED.
     */
    public static boolean isFormatConfigured(AdSdk adSdkByAdapterName, AdFormat adFormat) {
        if (MibeFen.getAHSdkConfiguration() == null)
            return false;
        return MibeFen.getAHSdkConfiguration().getMonitoredSpecificAdNetworks().containsKey(adSdkByAdapterName) && MibeFen.getAHSdkConfiguration().getMonitoredSpecificAdNetworks().get(adSdkByAdapterName).containsKey(adFormat);
    }
}
