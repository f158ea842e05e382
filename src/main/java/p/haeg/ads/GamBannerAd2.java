/*
 * Reports details of a Google Ad Manager banner to the rest of the SDK from three sources. The
 * request info supplies ad unit, placement, container and mediation SDK. The config's regex
 * extracts the creative ID from the resolved value. A JSON object found by reflection in the ad
 * supplies the network name. Both extracted values are cached, and release or onAdLoaded resets
 * them.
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
 * Adapter for a GAM banner. The ad is held weakly, and the creative ID and the JSON value are
 * cached until onAdLoaded or release clears them.
 */
public class GamBannerAd2 extends AdWrapper {

    /**
     * Weak, so holding this adapter does not keep the banner alive; release also clears it when it
     * is a ViewGroup.
     */
    public final WeakReference<Object> adRef;
    public final AdRequestInfo adapter;
    public final AdConfig config;
    public String cachedCreativeId;
    /**
     * The network name from the JSON lookup; an empty or null value means the next getNetworkName
     * searches again.
     */
    public String cachedValue;

    public GamBannerAd2(Object ad, AdRequestInfo adapter, AdConfig config) {
        adRef = new WeakReference<>(ad);
        this.adapter = adapter;
        this.config = config;
        setup();
    }

    public final void setup() {
    }

    @Override
    @NonNull
    public String getCreativeIdFor(@Nullable Object context) {
        // An empty or null cache triggers resolution; a resolved value that is null leaves the
        // cache as it was and returns it.
        if (!TextUtils.isEmpty(cachedCreativeId)) {
            return cachedCreativeId;
        } else {
            String originalId = config.resolveCid(context, getMediationSdk(), AdFormat.BANNER);
            if (originalId != null) {
                // The regex result may itself be null, in which case the next call resolves again.
                cachedCreativeId = extractByRegex(originalId);
            }

            return cachedCreativeId;
        }
    }

    @Override
    public void onAdLoaded(@Nullable Object adConfig) {
        // A new ad resets the creative ID from the request info and invalidates the cached JSON
        // value.
        cachedCreativeId = adapter.networkNameFor(getMediationSdk(), getAdSdk());
        cachedValue = null;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void attachActivity(Activity context) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void release() {
        // Only a ViewGroup ad gets its hierarchy listener removed and the weak reference cleared;
        // any other ad object stays referenced.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            adRef.clear();
        }

        cachedCreativeId = null;
        cachedValue = null;

        // Also clears the request info, so its unit and placement values after release depend on
        // that clear.
        adapter.clear();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adapter.getAdUnitId();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getNetworkName() {
        if (!TextUtils.isEmpty(cachedValue)) {
            return cachedValue;
        } else {
            // The JSON is searched inside the live ad object with the config's reflection details;
            // if the ad has been collected the object passed is null.
            JSONObject jsonObject = ReflectionJsonFinder.findJsonObject(AdObjectType.GAM_BANNER_JSON, adRef.get(), config.getJsonDetails().getMe(), config.getJsonDetails().getKeys(), config.getJsonDetails().getActualMd(getMediationSdk(), AdFormat.BANNER));
            if (jsonObject == null) {
                return null;
            } else {
                // optString with a null fallback yields null when the key is absent, so nothing
                // usable is cached.
                cachedValue = jsonObject.optString(config.getJsonDetails().getValue(), null);
                return cachedValue;
            }
        }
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
        return AdSdk.GAM;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adapter.getSdk();
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // The container comes from the request info's ad object, not from adRef, and is null
        // unless that object is a ViewGroup.
        return adapter.getAdObject() instanceof ViewGroup ? (ViewGroup) adapter.getAdObject() : null;
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adapter.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return null;
    }

    @Nullable
    public final String extractByRegex(@NonNull String value) {
        // The pattern is compiled on each call from the current details.
        Pattern pattern = Pattern.compile(config.getCurrentDetails().getReg());
        Matcher m = pattern.matcher(value);

        String extractedString = null;
        if (m.find() && m.group(0) != null) {
            // Only the text after the first "=" is kept; a match "cid=42" gives "42", "a=b=c"
            // gives "b", and a match without "=" gives null.
            String[] parts = m.group(0).split("=");
            extractedString = parts.length > 1 ? parts[1] : null;
        }
        return extractedString;
    }
}
