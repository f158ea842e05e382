/*
 * Adapts an AdMob rewarded ad to the wrapper interface by resolving a creative id and a
 * network-name string from the ad, and caching each until the next load or release. The creative
 * id comes from the config's resolver and is cut down by extractValue's regex. The network name is
 * read from a JSON object that a reflective search finds in the held ad object, using the keys the
 * config supplies. onAdLoaded and release both clear the two caches, so the next call resolves
 * them again; release also clears the ad unit info.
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

public class AdMobRewardedAdapter extends AdWrapper {

    public final AdRequestInfo adUnit;
    public final AdNetworkConfig4 sdkConfig;
    public String cachedAdId;
    public String cachedToken;
    public AdObjectType scope;

    public AdMobRewardedAdapter(Object obj, AdRequestInfo adUnit, AdNetworkConfig4 sdkConfig, AdObjectType scope) {
        // The ad object is held through a weak reference, so this adapter does not keep it
        // reachable.
        setAdReference(new WeakReference<>(obj));
        this.adUnit = adUnit;
        this.sdkConfig = sdkConfig;
        this.scope = scope;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object newObj) {
        cachedAdId = null;
        cachedToken = null;
    }

    @Override
    public void clear() {
        //empty
    }

    @Override
    public void release() {
        super.release();
        cachedAdId = null;
        cachedToken = null;
        adUnit.clear();
    }

    @Nullable
    @Override
    public String getCreativeIdFor(Object obj) {
        // A null or empty cache falls through to a new lookup, so a blank result is retried on
        // each call.
        if (!TextUtils.isEmpty(cachedAdId)) {
            return cachedAdId;
        }
        String preResolvedAdId = sdkConfig.resolveCid(obj, getMediationSdk(), AdFormat.REWARDED);
        if (preResolvedAdId != null) {
            // If the configured pattern does not match, extractValue gives null, the cache stays
            // null and the method returns null.
            cachedAdId = extractValue(preResolvedAdId);
        }
        return cachedAdId;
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
        // Like the creative id, an empty or null cached value triggers a new reflective search.
        if (!TextUtils.isEmpty(cachedToken)) {
            return cachedToken;
        }
        JSONObject json = ReflectionJsonFinder.findJsonObject(scope, getAdObject(), sdkConfig.getJsonDetails().getMe(), sdkConfig.getJsonDetails().getKeys(), sdkConfig.getJsonDetails().getActualMd(adUnit.getSdk(), AdFormat.REWARDED));
        // optString with a null fallback gives null when the key is missing, and the assignment
        // caches whatever is returned.
        return json != null ? (cachedToken = json.optString(sdkConfig.getJsonDetails().getValue(), null)) : null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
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
        return AdSdk.ADMOB;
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

    @Nullable
    public final String extractValue(@NonNull String text) {
        Pattern cidPattern = Pattern.compile(sdkConfig.getCurrentDetails().getReg());
        Matcher matcher = cidPattern.matcher(text);

        // find stops at the first match in the text, and group(0) is that whole match.
        if (matcher.find() && matcher.group(0) != null) {
            // The text after the first '=' in the whole match is returned; a match without '='
            // gives null.
            String[] parts = matcher.group(0).split("=");
            // Only the piece after the first '=' is kept: "id=12=34" yields "12", while "id="
            // yields null because split drops trailing empty strings.
            return parts.length > 1 ? parts[1] : null;
        }
        return null;
    }
}
