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
 * Banner adapter for ADMOB. The ad object is held weakly, so getAd and fetchAdValue can return
 * null once it has been collected.
 */
public class BannerAdWrapper2 extends AdViewAdapter {

    public final WeakReference<Object> adRef;
    public final BannerConfigHolder config;
    public AdRequestInfo adInfo;
    public String adUnitId;
    public String jsonAdValue;

    public BannerAdWrapper2(
            @NonNull Object adObj,
            @Nullable AdRequestInfo adInfo,
            @NonNull BannerConfigHolder config) {
        this.adRef = new WeakReference<>(adObj);
        this.adInfo = adInfo;
        this.config = config;
        initialize();
    }

    public final void initialize() {

    }

    @Nullable
    @Override
    public Object getAd() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Uses the object stored in adInfo, not the weak ad reference, and gives null when that
        // object is not a ViewGroup.
        return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdData() {
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object retrievedAd) {
        // The ad unit ID is looked up from adInfo first, and resolveAdUnitId only parses the
        // config path when that lookup comes back empty. The cached JSON value is then cleared so
        // that fetchAdValue reads it again.
        adUnitId = adInfo.findAdUnitId(getSdkType(), getSdk());
        if (retrievedAd != null) {
            resolveAdUnitId(retrievedAd);
        }
        jsonAdValue = null;
        fetchAdValue();
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void release() {
        // The hierarchy listener is only removed, and the reference only cleared, when the ad is a
        // ViewGroup. adInfo is set to null afterwards, so any getter that uses adInfo will throw
        // NullPointerException after release.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            adRef.clear();
        }
        adUnitId = null;
        jsonAdValue = null;
        adInfo.clear();
        adInfo = null;
    }

    @Override
    public void onActivityAttached(@Nullable Activity activity) {

    }

    @Override
    public void onResume() {

    }

    @Nullable
    @Override
    public String resolveAdUnitId(@Nullable Object ad) {
        // A non-empty cached ID is returned without searching the path again.
        if (!TextUtils.isEmpty(adUnitId)) return adUnitId;

        String path = config.findAdUnitPath(ad, getSdkType(), AdFormat.BANNER);
        if (path != null) {
            adUnitId = extractValue(path);
        }
        return adUnitId;
    }

    // Returns the value after '=' in the first regex match
    public final @Nullable String extractValue(@NonNull String path) {
        String returnValue = null;
        String appAdUnitRegex = this.config.getAdUnitConfig().getReg();
        Matcher pub = Pattern.compile(appAdUnitRegex).matcher(path);
        if (pub.find() && pub.group(0) != null) {
            String value = pub.group(0);
            String extracted = value.split("=")[1];
            returnValue = extracted;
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
    public DisplaySize getFormatInfo() {
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String fetchAdValue() {
        // A non-empty cached value short-circuits the search. A null result is not cached, so the
        // next call searches again.
        if (!TextUtils.isEmpty(jsonAdValue)) return jsonAdValue;

        JSONObject resValue = ReflectionJsonFinder.findJsonObject(
                AdObjectType.ADMOB_BANNER_JSON,
                adRef.get(),
                config.getJsonConfig().getMe(),
                config.getJsonConfig().getKeys(),
                config.getJsonConfig().getActualMd(adInfo.getSdk(),
                        AdFormat.BANNER));

        if (resValue == null) return null;

        // Gives null, not an empty string, when the configured key is missing.
        jsonAdValue = resValue.optString(config.getJsonConfig().getValue(), null);
        return jsonAdValue;
    }

    @Nullable
    @Override
    public String getPlacement() {
        return null;
    }

    @Nullable
    @Override
    public Double getPrice() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.ADMOB;
    }

    @Nullable
    @Override
    public AdSdk getSdkType() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getAdSlot() {
        return adInfo.getPlacementInfo();
    }
}
