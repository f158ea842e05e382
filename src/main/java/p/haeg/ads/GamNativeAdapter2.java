/*
 * Pulls a response JSON object and an ID string out of a Google native ad, or out of an AppLovin
 * MaxAd that holds one, using reflection settings from the shared GAM native config. fetchResponse
 * fills adResponse once and records whether it carries a VAST video. resolveAdId fills parsedValue
 * once by asking the config for a text and running the config's regex over it. Both results stay
 * cached until clearState empties them, and reloadConfig swaps in a fresh config for later calls.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GamNativeAdapter2 implements AdObjectHolder2<Object> {

    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final AdmobGamNativeAdReflectionIds reflectionIds;
    /**
     * Shared GAM native config from AdapterManager; it supplies the reflection details, the md
     * value and the regex, and reloadConfig replaces it.
     */
    public GamNativeConfig gamAdHelper;

    public boolean hasVideo;
    public JSONObject adResponse;
    public String parsedValue;

    public GamNativeAdapter2(AdSdk adSdk, AdFormat adFormat, AdmobGamNativeAdReflectionIds reflectionIds) {
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        // loadHelper runs before reflectionIds is assigned, which works only because loadHelper
        // does not read reflectionIds.
        loadHelper();
       this.reflectionIds = reflectionIds;
    }

    public void fetchResponse(@NonNull WeakReference<Object> adObjRef) {
        // A cached response returns at once, so reflection runs once until clearState; a failed
        // lookup leaves adResponse null and a later call tries again.
        if (adResponse != null) {
            return;
        }
        adResponse = ReflectionJsonFinder.findJsonObject(reflectionIds.getJsonReflectionId(), adObjRef.get(), gamAdHelper.getDetails().getMe(), gamAdHelper.getDetails().getKeys(), gamAdHelper.getDetails().getActualMd(adSdk, adFormat));
        if (adResponse == null) {
            return;
        }
        try {
            // hasVideo becomes true only when a "video" object holds a "vast_xml" key; a "video"
            // value that is not an object throws, is logged and leaves hasVideo unchanged.
            hasVideo = adResponse.has("video") && adResponse.getJSONObject("video").has("vast_xml");
        } catch (JSONException e) {
            Logger2.logException(e);
        }
    }

    @Override
    public Object getAd() {
        return adResponse;
    }

    public void reloadConfig() {
        loadHelper();
    }

    public String resolveAdId(@Nullable Object adObj) {
        // A non-empty earlier result is returned without work; a null or empty one lets resolution
        // run again.
        if (!TextUtils.isEmpty(parsedValue)) {
            return parsedValue;
        }
        // Class presence is checked by name first, and the && below short-circuits, so the
        // instanceof tests are not reached when neither Google class is present.
        boolean isNativeAdAvailable = AdUtils2.isClassAvailable("com.google.android.gms.ads.nativead.NativeAd");
        boolean isNativeCustomAdAvailable = AdUtils2.isClassAvailable("com.google.android.gms.ads.nativead.NativeCustomFormatAd");

        if ((isNativeAdAvailable || isNativeCustomAdAvailable) && (adObj instanceof NativeAd || adObj instanceof NativeCustomFormatAd)) {
            processNativeAd(adObj);
        } else if (AdUtils2.isClassAvailable("com.applovin.mediation.MaxAd") && adObj instanceof MaxAd) {
            // A MaxAd is first unwrapped to the Google object it holds, falling back to the MaxAd
            // itself; any other object leaves parsedValue as it was.
            processNativeAd(wrapAd(adObj, isNativeAdAvailable, isNativeCustomAdAvailable));
        }
        return parsedValue;
    }

    public void clearState() {
        adResponse = null;
        parsedValue = null;
    }

    public boolean hasVideoAd() {
        return hasVideo;
    }

    public final void loadHelper() {
        gamAdHelper = (GamNativeConfig) AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.NATIVE);
    }

    /**
     * A null text from the config leaves parsedValue unchanged, while a text with no match sets it
     * to null.
     */
    public final void processNativeAd(Object adObj) {
        String responseInfo = gamAdHelper.resolveCid(adObj, adSdk, AdFormat.NATIVE);
        if (responseInfo != null) {
            parsedValue = extractValue(responseInfo);
        }
    }

    public final Object wrapAd(Object adObj, boolean isNativeAdAvailable, boolean isNativeCustomAdAvailable) {
        // NativeAd is tried before NativeCustomFormatAd; each branch needs its class and a
        // configured reflection ID, and a failed search returns adObj unchanged.
        if (isNativeAdAvailable && reflectionIds.getObjectReflectionId() != null) {
            NativeAd nativeAdInstance = AdObjectFinder.findAdObjectOrNull(reflectionIds.getObjectReflectionId(), NativeAd.class, adObj, gamAdHelper.getMd());
            return (nativeAdInstance != null) ? nativeAdInstance : adObj;
        } else if (isNativeCustomAdAvailable && reflectionIds.getCustomObjectReflectionId() != null) {
            NativeCustomFormatAd customFormatAdInstance = AdObjectFinder.findAdObjectOrNull(reflectionIds.getCustomObjectReflectionId(), NativeCustomFormatAd.class, adObj, gamAdHelper.getMd());
            return (customFormatAdInstance != null) ? customFormatAdInstance : adObj;
        }
        return adObj;
    }

    @Nullable
    public final String extractValue(@NonNull String regex) {
        // The pattern comes from config and is compiled on every call; the parameter named regex
        // is the text searched, not the pattern.
        Pattern pattern = Pattern.compile(gamAdHelper.getCurrentDetails().getReg());
        Matcher matcher = pattern.matcher(regex);

        if (matcher.find() && matcher.group(0) != null) {
             // Returns the text after the first "=" in the match, so "id=abc" gives "abc"; a match
             // with no "=" gives null.
             String[] parts = matcher.group(0).split("=");
             return parts.length > 1 ? parts[1] : null;
        }
        return null;
    }

}
