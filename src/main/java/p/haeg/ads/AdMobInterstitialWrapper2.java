/*
 * Exposes an AdMob interstitial to the inspection base class. The creative id comes from
 * settingsProvider.resolveCid followed by a regex taken from the current details. The network name
 * is read from a JSON object that ReflectionJsonFinder locates under the configured key. Each
 * result sits in one of the two cached fields and is returned directly while it is non-empty; a
 * null or empty cache makes the next call repeat the lookup. onAdLoaded seeds the creative-id
 * cache from adSettings.networkNameFor and empties the JSON cache, while release empties both
 * caches and clears adSettings.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Interstitial wrapper that caches the creative id and network name after the first lookup.
 */
public class AdMobInterstitialWrapper2 extends AdWrapper {

    public final AdRequestInfo adSettings;
    public final InterstitialAdConfig3 settingsProvider;

    public String cachedCreativeId;
    public String cachedJsonValue;

    /**
     * Constructor for interstitial wrapper.
     *
     * @param interstitial Interstitial ad object.
     * @param adSession    Ad request info.
     * @param config       Interstitial config.
     */
    public AdMobInterstitialWrapper2(Object interstitial, AdRequestInfo adSession, InterstitialAdConfig3 config) {
        // Only a weak reference is stored, so the wrapper itself does not keep the interstitial
        // reachable.
        this.setAdReference(new WeakReference<>(interstitial));
        this.adSettings = adSession;
        this.settingsProvider = config;
        initDefaults();
    }

    public final void initDefaults() {
    }

    @Override
    public @Nullable String getAdUnitId() {
        return adSettings.getAdUnitId();
    }

    @Override
    public @Nullable String getCreativeIdFor(@Nullable Object wrapperObject) {

        if (!TextUtils.isEmpty(cachedCreativeId)) {
            return cachedCreativeId;
        }
        // The stored ad object takes priority; wrapperObject is used only when getAdObject returns
        // null.
        Object adObject = (getAdObject() != null ? getAdObject() : wrapperObject);

        String binderAdDataMap = settingsProvider.resolveCid(adObject, getMediationSdk(), AdFormat.INTERSTITIAL);
        if (binderAdDataMap != null) {
            // A null lookup result leaves the cache unchanged, so an empty cache means the lookup
            // runs again on the next call.
            cachedCreativeId = extractValue(binderAdDataMap);
        }

        return cachedCreativeId;
    }


    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @Override
    public @Nullable AdSdk getMediationSdk() {
        return adSettings.getSdk();
    }

    @Override
    public @Nullable Double getEcpm() {
        return null;
    }

    @Override
    public @Nullable String getCreativeId() {
        return null;
    }

    @Override
    public @NonNull DisplaySize getConfig() {
        return new DisplaySize(AdFormat.INTERSTITIAL);
    }


    @Override
    public void clear() {

    }

    @Override
    public void onAdLoaded(@Nullable Object object) {
        // A non-empty name stored here makes getCreativeIdFor return it without calling
        // resolveCid.
        cachedCreativeId = adSettings.networkNameFor(getMediationSdk(), getAdSdk());
        cachedJsonValue = null;
    }

    @Override
    public void release() {
        super.release();
        cachedCreativeId = null;
        cachedJsonValue = null;
        adSettings.clear();
    }

    @Override
    public @Nullable String getNetworkName() {
        if (!TextUtils.isEmpty(cachedJsonValue)) {
            return cachedJsonValue;
        }

        JSONObject foundJson = ReflectionJsonFinder.findJsonObject(
                AdObjectType.ADMOB_INTERSTITIAL_JSON,
                getAdObject(),
                settingsProvider.getJsonDetails().getMe(),
                settingsProvider.getJsonDetails().getKeys(),
                settingsProvider.getJsonDetails().getActualMd(adSettings.getSdk(), AdFormat.INTERSTITIAL)
        );
        // Nothing is cached on a miss, so the reflective search runs again on the next call.
        if (foundJson == null) return null;

        // optString with a null fallback gives null when the key is absent, which also leaves the
        // cache empty for a retry.
        cachedJsonValue = foundJson.optString(settingsProvider.getJsonDetails().getValue(), null);
        return cachedJsonValue;
    }

    @Override
    public @Nullable String getPlacementId() {
        return adSettings.getPlacementInfo();
    }

    /**
     * Returns the text after the first '=' in the first regex match. For example, "id=abc" gives
     * "abc". A match without '=' gives null.
     */
    @Nullable
    public final String extractValue(@NonNull String input) {
        String match = null;

        // The pattern is compiled on every call from the current details, so a changed regex takes
        // effect at once.
        Pattern p = Pattern.compile(settingsProvider.getCurrentDetails().getReg());

        for (int i = 0; i <= 10; i++) {
            Matcher matcherTest = p.matcher(input);
            if (matcherTest.find()) {
                Matcher matcher = p.matcher(input);

                if (matcher.find()) {

                    match = matcher.group(0);
                    if (match != null) {
                        // split keeps only the piece between the first and second '=': "id=a=b"
                        // gives "a", and "id=" yields a single piece, hence null.
                        String[] parts = match.split("=");
                        match = parts.length > 1 ? parts[1] : null;
                    }
                }
                break;

            }
        }

        // Null as well when the regex finds no match in input.
        return match;
    }

    @Override
    public @Nullable AdObjectHolder2 getAdapterListener() {
        return null;
    }
}
