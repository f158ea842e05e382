/*
 * Pulls identifying details out of a displayed AdColony banner. loadFromReference finds the
 * AdColonyAdView inside a given ad object and reads a JSON object from that view by reflection. It
 * then copies the session id, URL, size, zone, serve time and creative id into public fields,
 * which the getters return. Both the constructor and refresh fetch the ADCOLONY banner config from
 * AdapterManager, and loadFromReference takes its lookup paths from that config, so the config
 * must be loaded before extraction.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AdColonyBannerData implements AdObjectHolder2<Object> {

    public String adSessionId;
    public String rawCreativeId;
    public String zoneId;
    public String url;
    public double serveTime;
    public int width = 0;
    public int height = 0;
    public AdConfig2 config;
    public final AdSdk adSdk;

    public AdColonyBannerData(AdSdk adSdk) {
        this.adSdk = adSdk;
        loadConfig();
    }

    public @Nullable String getAdSessionId() {
        return adSessionId;
    }

    public @Nullable String getRawCreativeId() {
        return rawCreativeId;
    }

    public @Nullable String getZoneId() {
        return zoneId;
    }

    public @NonNull
    DisplaySize getAdFormat() {
        return new DisplaySize(AdFormat.BANNER);
    }

    public double getServeTime() {
        return serveTime;
    }

    public @Nullable String getUrl() {
        return url;
    }

    /**
     * Returns early when the reference is null or already cleared, or when the AdColony view class
     * is not present at runtime.
     */
    public void loadFromReference(@NonNull WeakReference<Object> adObjectWeakReference) {
        if (adObjectWeakReference == null || adObjectWeakReference.get() == null) {
            return;
        }
        if (!AdUtils2.isClassAvailable("com.adcolony.sdk.AdColonyAdView")) {
            return;
        }

        // The search paths for both lookups come from config, which loadConfig set in the
        // constructor or in the latest refresh.
        final AdColonyAdView adView = AdObjectFinder.findAdObjectOrNull(AdObjectType.ADCOLONY_BANNER_OBJECT,
                AdColonyAdView.class,
                adObjectWeakReference.get(),
                config.getObjectConfig().getMd());

        if (adView == null) return;

        JSONObject jsonObject = ReflectionJsonFinder.findJsonObject(AdObjectType.ADCOLONY_BANNER_JSON,
                adView,
                config.getCidConfig().getMe(),
                config.getCidConfig().getKeys(),
                config.getCidConfig().getActualMd(adSdk, AdFormat.BANNER));

        if (jsonObject == null) return;

        // A JSONException ends the pass, and any fields already assigned in it keep their new
        // values.
        try {
            adSessionId = jsonObject.optString("ad_session_id", null);
            url = jsonObject.optString("url", null);
            width = jsonObject.optInt("width", 0);
            height = jsonObject.optInt("height", 0);
            // The nested fields are read only when both info and info.device_info exist; otherwise
            // zoneId, serveTime and rawCreativeId keep their earlier values. rawCreativeId
            // defaults to an empty string, while zoneId defaults to null.
            if (jsonObject.has("info") && jsonObject.getJSONObject("info").has("device_info")) {
                final JSONObject parentInfo = jsonObject.getJSONObject("info");
                JSONObject info = parentInfo.getJSONObject("device_info");
                zoneId = info.optString("zone_id", null);
                serveTime = info.optDouble("serve_time", 0);
                rawCreativeId = info.optString("raw_ad_creative_id", "");
            }
        } catch (JSONException e) {
            // Do nothing
        }
    }

    @Override
    public Object getAd() {
        return url;
    }

    public void refresh() {
        loadConfig();
    }

    public final void loadConfig() {
        config = (AdConfig2) AdapterManager.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.BANNER);
    }
}
