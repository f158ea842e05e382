/*
 * Builds and caches per-network, per-format adapter objects and mediation config objects, and
 * exposes the support and feature settings around them. One lazily created instance loads three
 * registry sections (native ad support, enabled networks, adapter configs), hands the support
 * table to AdapterVersionManager and starts a StatsManager. getAdapter and getAdapterInfo read two
 * nested caches keyed first by network and then by format, and on a miss fall back to
 * createAdapter or createAdapterInfo, which fill those caches. reset clears both caches and reruns
 * the loading steps, so later lookups rebuild from the current JSON.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.AdapterMismatchListener;
import com.mibefen.sdk.configuration.model.adapter.RefAdapterConfigDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterManager {

    /**
     * Monitor for the double-checked creation in getInstance; the static instance is the shared
     * copy every caller receives.
     */
    public static final Object instanceLock = new Object();
    public static AdapterManager instance;

    public final Gson gson = new GsonBuilder().create();
    /**
     * Outer key is the network, inner key the format. The inner map may hold null values, and the
     * outer map may hold a null in place of an inner map until createAdapter replaces it.
     */
    public final Map<AdSdk, Map<AdFormat, Object>> adapterCache = new HashMap<>();
    /**
     * Same layout as adapterCache, holding the MediationConfig objects built by createAdapterInfo.
     */
    public final Map<AdSdk, Map<AdFormat,MediationConfig>> adapterInfoCache = new HashMap<>();
    /**
     * Maps a lower-case network name to an array of version-compatibility entries;
     * isAdSdkVersionSupported reads it.
     */
    public JSONObject nativeAdSupport;
    /**
     * Maps a lower-case network name to an enabled flag; networks that are absent count as
     * enabled.
     */
    public JSONObject adSupported;
    /**
     * One config per ad format; if the registry lists a format twice, the later entry wins.
     */
    public final Map<AdFormat, RefAdapterConfigDetails> adapterConfigs = new HashMap<>();
    public StatsManager statsManager;

    public boolean enabled = true;

    /**
     * True until updateNativeAdSupportFlag runs; it is true again whenever the support table is
     * null or has no keys.
     */
    public boolean nativeAdSupportEmpty = true;

    public AdapterManager() {
        // The three loads must come first, because applyNativeAdSupport and the flag update read
        // the fields they set.
        loadNativeAdSupport();
        loadAdSupported();
        loadAdapterConfigs();
        // Passes the flag's value at this point; the next line recomputes it from the loaded
        // table.
        applyNativeAdSupport(nativeAdSupportEmpty);
        updateNativeAdSupportFlag();
        initStatsManager();
    }

    public final void updateNativeAdSupportFlag() {
        nativeAdSupportEmpty = nativeAdSupport == null || nativeAdSupport.length() < 1;
    }

    public final void applyNativeAdSupport(boolean nativeAdSupportEmpty) {
        AdapterVersionManager.INSTANCE.updateSupport(nativeAdSupport, nativeAdSupportEmpty);
    }

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each building one.
     */
    public static AdapterManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AdapterManager();
                }
            }
        }
        return instance;
    }

    public final void initStatsManager() {
        // The StatsManager is created only once; later calls, such as from reset, reuse it and
        // call start on it again.
        if (statsManager == null) {
            statsManager = new StatsManager();
        }
        statsManager.start();
    }

    public final void loadAdapterConfigs() {
        try {
            // Each array element is turned back into a JSON string and mapped by Gson onto
            // RefAdapterConfigDetails. A JSONException stops the loop, so configs parsed before
            // the failing element stay in the map.
            JSONArray adapters = ServiceLocator.INSTANCE.getJsonRegistry().getJsonArray("adapters");
            for (int i = 0; i < adapters.length(); i++) {
                RefAdapterConfigDetails config = gson.fromJson(adapters.get(i).toString(), RefAdapterConfigDetails.class);
                adapterConfigs.put(config.getAdFormat(), config);
            }
        } catch (JSONException e) {
            Logger2.log(e);
        }
    }

    public final void loadNativeAdSupport() {
        try {
            nativeAdSupport = ServiceLocator.INSTANCE.getJsonRegistry().getJsonObject("native_ad_support");
        } catch (Exception e) {
            // On any failure the field becomes an empty object instead of keeping its previous
            // value; every version check then returns false.
            nativeAdSupport = new JSONObject();
            Logger2.log(e);
        }
    }

    public final void loadAdSupported() {
        try {
            adSupported = ServiceLocator.INSTANCE.getJsonRegistry().getJsonObject("ad_supported");
        } catch (Exception e) {
            // An empty object here makes isAdSdkEnabled fall back to its default of true for every
            // network.
            adSupported = new JSONObject();
            Logger2.log(e);
        }
    }

    @Nullable
    public final Object createAdapter(AdSdk adNetwork, AdFormat format) {
        // Network/format pairs without a case return null early and are not cached, so each later
        // getAdapter call for them runs this switch again.
        Object adapter = null;
        switch (adNetwork) {
            case ADMOB:
                switch (format) {
                    case BANNER:
                        adapter = new BannerConfigHolder(getAdSdkConfig(AdSdk.ADMOB));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialAdConfig3(getAdSdkConfig(AdSdk.ADMOB));
                        break;
                    case NATIVE:
                        // AdMob native ads use the GAM native config
                        adapter = new GamNativeConfig(getAdSdkConfig(AdSdk.GAM));
                        break;
                    case REWARDED:
                        adapter = new AdmobRewardedConfig(getAdSdkConfig(AdSdk.ADMOB));
                        break;
                    case REWARDED_INTERSTITIAL:
                        adapter = new AdmobRewardedInterstitialConfig(getAdSdkConfig(AdSdk.ADMOB));
                        break;
                    default:
                        return null;
                }
                // Each inner case reads the network's config afresh through getAdSdkConfig, so the
                // adapter is built from the JSON current at creation time.
                break;
            case APPLOVIN:
                switch (format) {
                    case BANNER:
                        adapter = new AdNetworkConfig3(getAdSdkConfig(AdSdk.APPLOVIN));
                        break;
                    case INTERSTITIAL:
                        adapter = new AppLovinInterstitialConfig(getAdSdkConfig(AdSdk.APPLOVIN));
                        break;
                    case NATIVE:
                        adapter = new NativeAdConfig(getAdSdkConfig(AdSdk.APPLOVIN));
                        break;
                    case REWARDED:
                        adapter = new ApplovinAdapter(getAdSdkConfig(AdSdk.APPLOVIN));
                        break;
                    default:
                        return null;
                }
                break;
            case ADCOLONY:
                switch (format) {
                    case BANNER:
                        adapter = new AdConfig2(getAdSdkConfig(AdSdk.ADCOLONY));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialConfig(getAdSdkConfig(AdSdk.ADCOLONY));
                        break;
                    case REWARDED:
                        adapter = new RewardedConfig2(getAdSdkConfig(AdSdk.ADCOLONY));
                        break;
                    default:
                        return null;
                }
                break;
            case CHARTBOOST:
                switch (format) {
                    case BANNER:
                        adapter = new ChartboostAdapter(getAdSdkConfig(AdSdk.CHARTBOOST));
                        break;
                    case INTERSTITIAL:
                        adapter = new ChartboostAdProvider(getAdSdkConfig(AdSdk.CHARTBOOST));
                        break;
                    case REWARDED:
                        adapter = new RewardedConfigWrapper(getAdSdkConfig(AdSdk.CHARTBOOST));
                        break;
                    default:
                        return null;
                }
                break;
            case UNITY:
                switch (format) {
                    case BANNER:
                        adapter = new BannerConfig2(getAdSdkConfig(AdSdk.UNITY));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialJsonConfig(getAdSdkConfig(AdSdk.UNITY));
                        break;
                    case REWARDED:
                        adapter = new RewardedAdNetworkConfig(getAdSdkConfig(AdSdk.UNITY));
                        break;
                    default:
                        return null;
                }
                break;
            case INMOBI:
                switch (format) {
                    case BANNER:
                        adapter = new BannerAdConfig(getAdSdkConfig(AdSdk.INMOBI));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialParams(getAdSdkConfig(AdSdk.INMOBI));
                        break;
                    case NATIVE:
                        adapter = new NativeConfig(getAdSdkConfig(AdSdk.INMOBI));
                        break;
                    case REWARDED:
                        adapter = new RewardedAdConfig(getAdSdkConfig(AdSdk.INMOBI));
                        break;
                    default:
                        return null;
                }
                break;
            case VUNGLE:
                switch (format) {
                    case BANNER:
                        adapter = new VungleBannerConfig(getAdSdkConfig(AdSdk.VUNGLE));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialConfig3(getAdSdkConfig(AdSdk.VUNGLE));
                        break;
                    case REWARDED:
                        adapter = new RewardedConfig(getAdSdkConfig(AdSdk.VUNGLE));
                        break;
                    default:
                        return null;
                }
                break;
            case FYBER:
                switch (format) {
                    case BANNER:
                        adapter = new FyberBannerConfig(getAdSdkConfig(AdSdk.FYBER));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialJsonAd(getAdSdkConfig(AdSdk.FYBER));
                        break;
                    case REWARDED:
                        adapter = new RewardedConfig3(getAdSdkConfig(AdSdk.FYBER));
                        break;
                    default:
                        return null;
                }
                break;
            case MINTEGRAL:
                switch (format) {
                    case BANNER:
                        adapter = new BannerConfig(getAdSdkConfig(AdSdk.MINTEGRAL));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialNetworkConfig(getAdSdkConfig(AdSdk.MINTEGRAL));
                        break;
                    case NATIVE:
                        adapter = new NativeAdConfig2(getAdSdkConfig(AdSdk.MINTEGRAL));
                        break;
                    case REWARDED:
                        adapter = new MintegralAdWrapper(getAdSdkConfig(AdSdk.MINTEGRAL));
                        break;
                    default:
                        return null;
                }
                break;
            case IRONSOURCE:
                switch (format) {
                    case BANNER:
                        adapter = new AdPlacement(getAdSdkConfig(AdSdk.IRONSOURCE));
                        break;
                    case INTERSTITIAL:
                        adapter = new IronSourceInterstitialConfig(getAdSdkConfig(AdSdk.IRONSOURCE));
                        break;
                    case REWARDED:
                        adapter = new AdNetworkConfig(getAdSdkConfig(AdSdk.IRONSOURCE));
                        break;
                    default:
                        return null;
                }
                break;
            case MESON:
                switch (format) {
                    case BANNER:
                        adapter = new BannerAdConfig2(getAdSdkConfig(AdSdk.MESON));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialConfig2(getAdSdkConfig(AdSdk.MESON));
                        break;
                    case REWARDED:
                        adapter = new RewardedConfig4(getAdSdkConfig(AdSdk.MESON));
                        break;
                    case NATIVE:
                        // No native adapter, a null entry is cached
                        break;
                    default:
                        return null;
                }
                break;
            case GAM:
                switch (format) {
                    case BANNER:
                        adapter = new AdConfig(getAdSdkConfig(AdSdk.GAM));
                        break;
                    case INTERSTITIAL:
                        adapter = new GamInterstitialConfig(getAdSdkConfig(AdSdk.GAM));
                        break;
                    case NATIVE:
                        adapter = new GamNativeConfig(getAdSdkConfig(AdSdk.GAM));
                        break;
                    case REWARDED:
                        adapter = new GamRewardedConfig(getAdSdkConfig(AdSdk.GAM));
                        break;
                    case REWARDED_INTERSTITIAL:
                        adapter = new GamRewardedInterstitialInfo(getAdSdkConfig(AdSdk.GAM));
                        break;
                    default:
                        return null;
                }
                break;
            case FACEBOOK:
                switch (format) {
                    case BANNER:
                        adapter = new AdNetworkConfigs(getAdSdkConfig(AdSdk.FACEBOOK));
                        break;
                    case INTERSTITIAL:
                        adapter = new InterstitialAdConfig2(getAdSdkConfig(AdSdk.FACEBOOK));
                        break;
                    case NATIVE:
                        adapter = new NativeAdConfig3(getAdSdkConfig(AdSdk.FACEBOOK));
                        break;
                    case REWARDED:
                        adapter = new RewardedDataConfig(getAdSdkConfig(AdSdk.FACEBOOK));
                        break;
                    default:
                        return null;
                }
                break;
            default:
                return null;
        }
        // Also covers the null placeholder that getAdapter stores for a network seen for the first
        // time.
        if (adapterCache.get(adNetwork) == null) {
            adapterCache.put(adNetwork, new HashMap<>());
        }
        // Caches the adapter, which can be null for MESON NATIVE, so that pair is not rebuilt on
        // later lookups.
        adapterCache.get(adNetwork).put(format, adapter);
        return adapter;
    }

    /**
     * Returns the network's adapter JSON from the JSON service; every adapter constructor above
     * takes this object.
     */
    public final JSONObject getAdSdkConfig(AdSdk adNetwork) {
        return ServiceLocator.INSTANCE.getJsonService().getAdSdkConfig(adNetwork);
    }

    @Nullable
    public final MediationConfig createAdapterInfo(AdSdk adNetwork, AdFormat format) {
        // The class is chosen by format alone, and the network only selects which settings JSON is
        // passed in.
        MediationConfig adapterInfo = null;
        // With no default case, any other format, such as REWARDED_INTERSTITIAL, leaves
        // adapterInfo null, and that null is still cached below.
        switch (format) {
            case BANNER:
                adapterInfo = new BannerAdapterInfo(getAdSdkSettings(adNetwork));
                break;
            case INTERSTITIAL:
                adapterInfo = new InterstitialAdConfig(getAdSdkSettings(adNetwork));
                break;
            case NATIVE:
                adapterInfo = new NativeJsonAd(getAdSdkSettings(adNetwork));
                break;
            case REWARDED:
                adapterInfo = new RewardedAdapterInfo(getAdSdkSettings(adNetwork));
                break;
        }
        if (adapterInfoCache.get(adNetwork) == null) {
            adapterInfoCache.put(adNetwork, new HashMap<>());
        }
        adapterInfoCache.get(adNetwork).put(format, adapterInfo);
        return adapterInfo;
    }

    public final JSONObject getAdSdkSettings(AdSdk adNetwork) {
        return ServiceLocator.INSTANCE.getJsonService().getMediationConfig(adNetwork);
    }

    /**
     * Clearing both caches first makes the next getAdapter or getAdapterInfo call build objects
     * from the freshly loaded JSON.
     */
    public void reset() {
        adapterCache.clear();
        adapterInfoCache.clear();
        loadNativeAdSupport();
        loadAdSupported();
        loadAdapterConfigs();
        // nativeAdSupportEmpty is not recomputed in reset, so this passes the value set when the
        // instance was constructed.
        applyNativeAdSupport(nativeAdSupportEmpty);
        initStatsManager();
    }

    public void setMismatchListener(@NonNull AdapterMismatchListener listener) {
        AdapterVersionManager.INSTANCE.setMismatchListener(listener);
    }

    public void setAdapterVersion(AdSdk adSdk, @NonNull String version) {
        // TextUtils.isEmpty returns true for null as well as for "", so both are ignored and the
        // stored version stays unchanged.
        if (TextUtils.isEmpty(version)) {
            // Version can't be empty
            return;
        }
        AdapterVersionManager.INSTANCE.setSdkVersion(adSdk, version);
    }

    @Nullable
    public String getAdapterVersion(AdSdk adSdk) {
        return AdapterVersionManager.INSTANCE.getSdkVersion(adSdk);
    }

    /**
     * Returns NONE when the name is null or empty, or when no adapter config was loaded for the
     * format; otherwise the format's config resolves the name.
     */
    public AdSdk getAdSdkByAdapterName2(@Nullable String adapterName, @NonNull AdFormat format) {
        if (TextUtils.isEmpty(adapterName)) {
            return AdSdk.NONE;
        }
        AdSdk result = AdSdk.NONE;
        if (adapterConfigs.containsKey(format)) {
            result = adapterConfigs.get(format).getAdSdkByAdapterName(adapterName);
        }
        return result;
    }

    public boolean isTrackingEnabled() {
        // Each of these getters reads its value live from the JSON service on every call, without
        // caching it.
        return ServiceLocator.INSTANCE.getJsonService().isApsEnabled();
    }

    public boolean isPrivacyEnabled() {
        return ServiceLocator.INSTANCE.getJsonService().isFcsEnabled();
    }

    public long getConfigTtlSeconds() {
        return ServiceLocator.INSTANCE.getJsonService().getFcsMaxTime();
    }

    public boolean isBlockingEnabled() {
        return ServiceLocator.INSTANCE.getJsonService().isAnalyticsEnabled();
    }
    public int getCacheDays() {
        return ServiceLocator.INSTANCE.getJsonService().getAnalyticsMaxNumber();
    }
    public long getCacheDurationMillis() {
        // Converts a count of days to milliseconds: for 7 days, 7 × 24 × 60 × 60 × 1000 =
        // 604,800,000.
        return ServiceLocator.INSTANCE.getJsonService().getAnalyticsMaxNumber() * 24 * 60 * 60 * 1000L;
    }

    public boolean isAdSdkEnabled(AdSdk adSdk) {
        // Networks missing from the ad_supported section default to enabled.
        return adSupported.optBoolean(adSdk.getLowerCaseName(), true);
    }

    public boolean isAdSdkVersionSupported(AdSdk adSdk) {
        // A network is supported only if some entry has ad_ver at or above the adapter version and
        // sdk_ver at or below this SDK's version code; a missing key on either side defaults to
        // "99999", which passes the adapter check and fails the SDK check.
        JSONArray versions = nativeAdSupport.optJSONArray(adSdk.getLowerCaseName());
        // A network with no array in the support table is never supported.
        if (versions == null) {
            return false;
        }

        Integer dpSdkVersion = AdUtils2.parseVersionCode(SdkConstants.SDK_VERSION);
        Integer adapterSdkVersion = AdUtils2.parseVersionCode(getAdapterVersion(adSdk));
        // Without a usable adapter version code for the network, every entry would be meaningless,
        // so the check fails at once.
        if (adapterSdkVersion == -1) {
            return false;
        }

        // Entries are tried in order and the first match wins. For example, adapter code 700 and
        // SDK code 400 match an entry with ad_ver 800 and sdk_ver 300, since 800 ≥ 700 and 400 ≥
        // 300.
        for (int i = 0; i < versions.length(); i++) {
            JSONObject compatibility = versions.optJSONObject(i);
            // Array elements that are not JSON objects are skipped rather than failing the whole
            // check.
            if (compatibility == null) {
                continue;
            }
            Integer adapterMaxVersion = AdUtils2.parseVersionCode(compatibility.optString("ad_ver", "99999"));
            if (adapterMaxVersion < adapterSdkVersion) {
                continue;
            }
            Integer dpMinVersion = AdUtils2.parseVersionCode(compatibility.optString("sdk_ver", "99999"));

            if (dpSdkVersion >= dpMinVersion) {
                return true;
            }
        }

        return false;
    }

    public Object getAdapter(AdSdk adNetwork, AdFormat format) {
        // Make sure the network has an entry in the cache
        if (!adapterCache.containsKey(adNetwork)) {
            // The null placeholder marks the network as seen; the check below treats it as a miss,
            // and createAdapter later swaps it for a real map.
            adapterCache.put(adNetwork, null);
        }

        // Return the cached instance, otherwise create a new one
        if (adapterCache.get(adNetwork) != null && adapterCache.get(adNetwork).containsKey(format)) {
            return adapterCache.get(adNetwork).get(format);
        } else {
            return createAdapter(adNetwork, format);
        }
    }

    public MediationConfig getAdapterInfo(AdSdk adNetwork, AdFormat format) {
        // Make sure the network has an entry in the cache
        if (!adapterInfoCache.containsKey(adNetwork)) {
            adapterInfoCache.put(adNetwork, null);
        }

        // Return the cached instance, otherwise create a new one
        if (adapterInfoCache.get(adNetwork) != null && adapterInfoCache.get(adNetwork).containsKey(format)) {
            return adapterInfoCache.get(adNetwork).get(format);
        } else {
            return createAdapterInfo(adNetwork, format);
        }
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMaxStatsCount() {
        // Reads dp_max_stats from the registry, falling back to 5 when it is absent.
        return ServiceLocator.INSTANCE.getJsonRegistry().getInt("dp_max_stats", 5);
    }

}
