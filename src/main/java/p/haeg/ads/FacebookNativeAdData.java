/*
 * Reads a Facebook native ad's JSON data by reflection, using the native settings of the Facebook
 * native adapter that AdapterManager provides. loadAd replaces adJson on every call, and the
 * getters derive the request id, content type and media type from it.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookNativeAdData implements AdObjectHolder2 {

    public final AdFormat adFormat;
    public final AdSdk adSdk;
    public final AdObjectType adKey;
    public JSONObject adJson;
    public NativeAdConfig3 facebookAd;

    public FacebookNativeAdData(AdSdk adSdk, AdFormat adFormat, AdObjectType adKey) {
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adKey = adKey;
        initFacebookAd();
    }

    @Nullable
    public String getRequestId() {
        // Gives an empty string rather than null when the JSON lacks request_id, unlike
        // getContentType.
        return adJson != null ? adJson.optString("request_id") : null;
    }

    public String getContentType() {
        return adJson != null ? adJson.optString("ct", null) : null;
    }

    public void loadAd(@NonNull WeakReference<Object> adRef) {
        if (adRef.get() == null) {
            return;
        }
        // Each call replaces adJson with a new search result, even when one is already held.
        adJson = ReflectionJsonFinder.findJsonObject(adKey, adRef.get(), facebookAd.getNativeConfig().getMe(), facebookAd.getNativeConfig().getKeys(),
                facebookAd.getNativeConfig().getActualMd(adSdk, adFormat));
    }

    @Override
    @Nullable
    public Object getAd() {
        return adJson;
    }

    public void reload() {
        initFacebookAd();
    }

    public void clearAd() {
        this.adJson = null;
    }

    @NonNull
    public CreativeType getMediaType() {
        if (adJson == null) return CreativeType.UNKNOWN;
        // A missing or empty video_url gives UNKNOWN; only a non-empty one marks the creative as
        // VIDEO.
        if (adJson.optString("video_url", "").isEmpty()) return CreativeType.UNKNOWN;
        return CreativeType.VIDEO;
    }

    public final void initFacebookAd() {
        facebookAd = (NativeAdConfig3) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.NATIVE);
    }

}
