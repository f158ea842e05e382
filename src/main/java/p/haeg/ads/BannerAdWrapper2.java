/*
 * Adapts an AdMob banner object for the engine. It holds the ad weakly and takes the mediation
 * SDK, ad unit and placement from the AdRequestInfo. It derives two strings lazily and caches
 * them. onAdLoaded sets cachedCreativeId and falls back to getCreativeIdFor, which matches a
 * configured regex against a path that BannerConfigHolder resolves. It then refreshes jsonAdValue
 * through getNetworkName, which finds a JSONObject inside the ad by reflection and reads one
 * configured key. release sets adInfo to null, and most getters read adInfo, so release must be
 * the last call on the wrapper.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Banner adapter for ADMOB. The ad object is held weakly, so getAdObject and getNetworkName can return
 * null once it has been collected.
 */
public class BannerAdWrapper2 extends AdWrapper {

    public final WeakReference<Object> adRef;
    public final BannerConfigHolder config;
    public AdRequestInfo adInfo;
    /**
     * Set by onAdLoaded or getCreativeIdFor; a null or empty value makes getCreativeIdFor resolve
     * it again.
     */
    public String cachedCreativeId;
    /**
     * Memo for getNetworkName; a null or empty value means the next call searches the ad again.
     */
    public String jsonAdValue;

    public BannerAdWrapper2(
            @NonNull Object adObj,
            @Nullable AdRequestInfo adInfo,
            @NonNull BannerConfigHolder config) {
        this.adRef = new WeakReference<>(adObj);
        this.adInfo = adInfo;
        this.config = config;
        // initialize has an empty body, so construction only stores the three references.
        initialize();
    }

    public final void initialize() {

    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // The container is the object held by adInfo, not the weakly held ad; anything that is not
        // a ViewGroup gives null.
        return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object retrievedAd) {
        // The creative ID is looked up from adInfo first, and getCreativeIdFor only parses the
        // config path when that lookup comes back empty. The cached JSON value is then cleared so
        // that getNetworkName reads it again.
        cachedCreativeId = adInfo.networkNameFor(getMediationSdk(), getAdSdk());
        // A null retrievedAd skips the fallback and keeps whatever the adInfo lookup gave, even
        // null.
        if (retrievedAd != null) {
            getCreativeIdFor(retrievedAd);
        }
        jsonAdValue = null;
        getNetworkName();
    }

    @Override
    public void clear() {

    }

    @Override
    public void release() {
        // Only a ViewGroup ad has its hierarchy listener removed and its weak reference cleared;
        // any other ad object stays weakly referenced.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            adRef.clear();
        }
        cachedCreativeId = null;
        jsonAdValue = null;
        // adInfo is cleared and then dropped, so getContainer, getAdUnitId, getMediationSdk,
        // getPlacementId and onAdLoaded must not be called after release.
        adInfo.clear();
        adInfo = null;
    }

    @Override
    public void attachActivity(@Nullable Activity activity) {

    }

    @Override
    public void onShow() {

    }

    @Nullable
    @Override
    public String getCreativeIdFor(@Nullable Object ad) {
        // Any earlier non-empty value wins, even when a different ad is passed in.
        if (!TextUtils.isEmpty(cachedCreativeId)) return cachedCreativeId;

        String path = config.resolveCid(ad, getMediationSdk(), AdFormat.BANNER);
        if (path != null) {
            // extractValue may return null, which leaves the cache empty so that the next call
            // tries again.
            cachedCreativeId = extractValue(path);
        }
        return cachedCreativeId;
    }

    // Returns the value after '=' in the first regex match
    public final @Nullable String extractValue(@NonNull String path) {
        String returnValue = null;
        String appAdUnitRegex = this.config.getCurrentDetails().getReg();
        // The regex comes from the current config details and is compiled on every call. Only the
        // first match counts: it is split on '=' and the second piece is returned. A match
        // "id=abc" gives "abc", "a=b=c" gives "b", and a match with no '=' gives null.
        Matcher pub = Pattern.compile(appAdUnitRegex).matcher(path);
        if (pub.find() && pub.group(0) != null) {
            String value = pub.group(0);
            String[] parts = value.split("=");
            if (parts.length > 1) {
                returnValue = parts[1];
            }
        }
        return returnValue;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        // A new DisplaySize for the banner format is built on every call.
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getNetworkName() {
        // An empty cached value counts as missing, so an ad whose JSON holds an empty string is
        // searched again on each call.
        if (!TextUtils.isEmpty(jsonAdValue)) return jsonAdValue;

        // The search passes the config's getMe and getKeys values, plus the getActualMd value
        // chosen for adInfo's SDK and the banner format.
        JSONObject resValue = ReflectionJsonFinder.findJsonObject(
                AdObjectType.ADMOB_BANNER_JSON,
                adRef.get(),
                config.getJsonDetails().getMe(),
                config.getJsonDetails().getKeys(),
                config.getJsonDetails().getActualMd(adInfo.getSdk(),
                        AdFormat.BANNER));

        if (resValue == null) return null;

        // optString with a null fallback leaves jsonAdValue null when the key is absent.
        jsonAdValue = resValue.optString(config.getJsonDetails().getValue(), null);
        return jsonAdValue;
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
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementInfo();
    }
}
