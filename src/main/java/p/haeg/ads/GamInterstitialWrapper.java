/*
 * Wraps a Google Ad Manager interstitial held by weak reference and answers metadata queries from
 * the request info and the interstitial config. Creative id and network name are looked up lazily
 * and cached in two fields, which onAdLoaded resets and release clears along with the request
 * info. The creative id is text returned by the config's resolveCid, cut out with the config's
 * regex. The network name is a value read from a JSON object that is found inside the ad object by
 * reflection.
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
 * Wrapper for Google Ad Manager interstitial ads.
 */
public class GamInterstitialWrapper extends AdWrapper {

    public final AdRequestInfo adConfig;
    public final GamInterstitialConfig adWrapper;

    /**
     * Cached result of getCreativeIdFor. An empty value counts as missing and triggers a new
     * lookup.
     */
    public String cachedCreativeId;
    /**
     * Cached result of getNetworkName, with the same rule that an empty value means missing.
     */
    public String cachedAdMarkup;

    public GamInterstitialWrapper(Object ad, AdRequestInfo adConfig, GamInterstitialConfig adWrapper) {
        super();
        // Only a weak reference is kept, so the wrapper alone does not keep the ad object in
        // memory.
        setAdReference(new WeakReference<>(ad));
        this.adConfig = adConfig;
        this.adWrapper = adWrapper;
        initState();
    }

    @Override
    public AdObjectHolder2 getAdapterListener() {
        return null;
    }

    @Override
    public void onAdLoaded(Object object) {
        // A new ad recomputes the creative id from the request info and drops the cached markup, so
        // the next getNetworkName call searches again.
        cachedCreativeId = adConfig.networkNameFor(getMediationSdk(), getAdSdk());
        cachedAdMarkup = null;
    }

    @Override
    public void clear() {
    }

    public final void initState() {
    }

    @Override
    public void release() {
        super.release();
        cachedCreativeId = null;
        cachedAdMarkup = null;
        adConfig.clear();
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object adObject) {
        // A cached value, possibly set by onAdLoaded, is returned instead of doing a fresh lookup.
        if (!TextUtils.isEmpty(cachedCreativeId)) {
            return cachedCreativeId;
        }
        String md = adWrapper.resolveCid(adObject, getMediationSdk(), AdFormat.INTERSTITIAL);
        if (md != null) {
            // If the regex finds nothing, the cache becomes null and the next call tries again. If
            // resolveCid returns null, the cache is left as it is, which is null or empty at this
            // point.
            cachedCreativeId = extractRegexMatch(md);
        }
        return cachedCreativeId;

    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adConfig.getAdUnitId();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return null;
    }

    @Nullable
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.INTERSTITIAL);
    }

    @Override
    public String getNetworkName() {
        if (!TextUtils.isEmpty(cachedAdMarkup)) {
            return cachedAdMarkup;
        }
        // Searches the ad object for a JSON object using the config's search details, narrowed to
        // the mediation SDK and the interstitial format.
        JSONObject md = ReflectionJsonFinder.findJsonObject(AdObjectType.GAM_INTERSTITIAL_JSON,
                getAdObject(),
                adWrapper.getJsonDetails().getMe(),
                adWrapper.getJsonDetails().getKeys(),
                adWrapper.getJsonDetails().getActualMd(getMediationSdk(), AdFormat.INTERSTITIAL));
        if (md == null) {
            return null;
        }

        // Reads the configured key. A missing key gives null, which leaves nothing cached, so a
        // later call searches again.
        cachedAdMarkup = md.optString(adWrapper.getJsonDetails().getValue(), null);
        return cachedAdMarkup;
    }

    @Override
    public String getCreativeId() {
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
        return adConfig.getSdk();
    }


    @Override
    public String getPlacementId() {
        return adConfig.getPlacementInfo();
    }

    /**
     * Takes the whole first match of the configured pattern and returns the text after its first
     * '='. For example, a match of "iu=abc" gives "abc". A match without '=' has no second part,
     * so null is returned.
     */
    @Nullable
    public final String extractRegexMatch(@NonNull String adMarkup) {
        // The pattern is compiled on every call from the current config details.
        Pattern pattern = Pattern.compile(adWrapper.getCurrentDetails().getReg());
        Matcher matcher = pattern.matcher(adMarkup);
        if (matcher.find()) {
            if (matcher.group(0) == null) {
                return null;
            }
            // Splitting on every '=' means "a=b=c" gives "b", and anything after a second '=' is
            // dropped.
            String[] split = matcher.group(0).split("=");
            return split.length > 1 ? split[1] : null;
        } else {
            return null;
        }
    }
}
