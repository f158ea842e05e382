/*
 * Adapts a Google Ad Manager rewarded ad, deriving its creative id and network name from
 * configuration-driven lookups and caching both. The creative id comes from the config provider's
 * raw id run through a configured regex, and the network name from a JSON object found by
 * reflection inside the ad object. onAdLoaded and release empty both caches so a new ad is read
 * afresh; clear leaves them alone.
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

public class GamRewardedAdapter extends AdWrapper {

    public final AdRequestInfo adUnit;
    public final AdNetworkConfig4 configProvider;
    public AdObjectType dataSource;

    /**
     * A null or empty cached value counts as missing, so lookups repeat until a non-empty value is
     * found.
     */
    public String cachedId, cachedValue;

    public GamRewardedAdapter(Object ad, AdRequestInfo adUnit, AdNetworkConfig4 configProvider, AdObjectType dataSource) {
        setAdReference(new WeakReference<>(ad));
        this.adUnit = adUnit;
        this.configProvider = configProvider;
        this.dataSource = dataSource;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        cachedId = null;
        cachedValue = null;
    }

    @Override
    public void clear() {

    }

    @Override
    public void release() {
        super.release();
        cachedId = null;
        cachedValue = null;
        adUnit.clear();
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object adObject) {
        // A non-empty cache wins; otherwise the id is resolved again, and if that gives null the
        // old null or empty cache is returned.
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }
        String rawCid = configProvider.resolveCid(adObject, getMediationSdk(), AdFormat.REWARDED);
        if (rawCid != null) {
            // extractValue may return null, which leaves the cache empty for the next call.
            cachedId = extractValue(rawCid);
        }
        return cachedId;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @Nullable
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getNetworkName() {
        if (!TextUtils.isEmpty(cachedValue)) {
            return cachedValue;
        }
        // Searches the ad object with the configured entry point, keys and depth for this
        // mediation SDK.
        JSONObject gamAdObject = ReflectionJsonFinder.findJsonObject(
                dataSource,getAdObject(),
                configProvider.getJsonDetails().getMe(), configProvider.getJsonDetails().getKeys(),
                configProvider.getJsonDetails().getActualMd(getMediationSdk(), AdFormat.REWARDED));
        if (gamAdObject == null) {
            return null;
        }
        // With a null fallback, a missing key returns null and leaves the cache empty.
        return cachedValue = gamAdObject.optString(configProvider.getJsonDetails().getValue(), null);
    }

    @Nullable
    public String getHtml() {
        return null;
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adUnit.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adUnit.getPlacementInfo();
    }

    // Takes the value after '=' from the first match of the configured pattern
    @Nullable
    public final String extractValue(@NonNull String creativeId) {
        // The pattern is compiled from the current details on every call.
        Pattern p = Pattern.compile(configProvider.getCurrentDetails().getReg());
        Matcher m = p.matcher(creativeId);
        if (m.find() && m.group(0) != null) {
            // Example: a match "cid=123" gives "123". A match with no '=' gives null,
            // and text after a second '=' is dropped.
            String[] parts = m.group(0).split("=");
            return parts.length > 1 ? parts[1] : null;
        }
        return null;
    }


}
