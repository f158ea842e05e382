/*
 * Pulls an ad response out of an AppLovin SDK object by reflection and keeps the ad id, HTML, XML
 * and a usable video URL from it. loadAd locates the SDK instance, finds the response JSON and
 * filters it by a required zone id. It then records the video URL on the first ad under
 * "video_real_url"; when that URL is a local file, it searches the SDK's objects for a remote
 * copy. The other methods read the stored fields, and clear resets them so loadAd can run again.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles loading and extracting VAST/video ad data from AppLovin SDKs.
 */
public class VastAdLoader implements AdObjectHolder2<Object> {
    public final BaseJsonConfig config;
    public final AdObjectType responseKey;
    public final AdObjectType sdkClassRef;
    public final AdObjectType videoKey;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final String requiredAdId;
    /**
     * The fields below are filled by loadAd and emptied by clear, except isVideoReady, which clear
     * leaves as it was.
     */
    public String adId;
    public String htmlContent;
    public String xmlContent;
    public JSONObject response;
    public JSONObject adObject;
    public boolean isVideoReady;

    public VastAdLoader(BaseJsonConfig config, AdSdk adSdk, AdFormat adFormat, AdObjectType sdkKey, AdObjectType respKey, AdObjectType vidKey, String reqId) {
        this.config = config;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.sdkClassRef = sdkKey;
        this.responseKey = respKey;
        this.videoKey = vidKey;
        this.isVideoReady = false;
        this.requiredAdId = reqId;
    }

    public String getAdId() {
        return adId;
    }

    public void loadAd(@NonNull WeakReference<Object> sdkRef) {
        // A stored response makes later calls no-ops until clear has run.
        if (response != null) return;

        if (!AdUtils2.isClassAvailable("com.applovin.sdk.AppLovinSdk")) return;

        // If the reference is not itself the SDK, the SDK is searched for inside it; when none is
        // found, the original object is searched for the response instead.
        Object al = sdkRef.get();
        if (sdkRef.get() instanceof AppLovinSdk) {
            al = sdkRef.get();
        } else {
            AppLovinSdk sdk = AdObjectFinder.findAdObjectOrNull(sdkClassRef, AppLovinSdk.class, sdkRef.get(), config.getCoreConfig().getActualMd(adSdk, adFormat));
            if (sdk != null) al = sdk;
        }

        JSONObject resp = ReflectionJsonFinder.findJsonObject(responseKey, al, config.getRawConfig().getMe(), config.getRawConfig().getKeys(), config.getRawConfig().getActualMd(adSdk, adFormat));
        if (resp != null) {
            // A non-empty requiredAdId must equal the response's zone id, ignoring case, or the
            // response is dropped and nothing is stored.
            if (!TextUtils.isEmpty(requiredAdId) && !AdUtils.INSTANCE.resolveZoneId(resp).equalsIgnoreCase(requiredAdId)) return;

            this.isVideoReady = false;
            this.response = resp;

            try {
                JSONArray ads = response.getJSONArray("ads");
                String videoUrl = null;

                // Each ad overwrites the id, HTML and XML, so after the loop they hold the last
                // ad's values; a remote video URL is written into the first ad and videoUrl is
                // reset to null.
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    this.adId = ad.optString("ad_id");
                    this.htmlContent = ad.optString("html");
                    this.xmlContent = ad.optString("xml");
                    videoUrl = ad.optString("video");
                    if (!TextUtils.isEmpty(videoUrl) && !videoUrl.startsWith("file")) {
                        this.response.optJSONArray("ads").getJSONObject(0).put("video_real_url", videoUrl);
                        // A video counts as ready only when the ad carries no XML.
                        this.isVideoReady = TextUtils.isEmpty(xmlContent);
                        this.adObject = this.response.optJSONArray("ads").getJSONObject(0);
                        videoUrl = null;
                    }
                }

                // Any XML ends loading here, with no lookup of a local video file.
                if (this.response == null || !TextUtils.isEmpty(xmlContent)) return;

                if (!TextUtils.isEmpty(videoUrl)) {
                    String fileName = videoUrl.split("/")[videoUrl.split("/").length - 1];
                    for (AdResponse match : ObjectTextSearch.findAllInScope(videoKey, al, fileName, config.getRawConfig().getMe(), config.getRawConfig().getActualMd(adSdk, adFormat))) {
                        if (!((String) match.getValue()).startsWith("file")) {
                            this.response.optJSONArray("ads").getJSONObject(0).put("video_real_url", match.getValue());
                            this.isVideoReady = true;
                            this.adObject = this.response.optJSONArray("ads").getJSONObject(0);
                            break;
                        }
                    }
                }

            } catch (JSONException | NullPointerException e) {
                // JSON errors and null values while reading the ads are printed and swallowed,
                // leaving whatever was stored so far.
                e.printStackTrace();
            }
        }
    }

    public boolean isVideo() {
        return isVideoReady;
    }

    @Override
    @Nullable
    public Object getAd() {
        return adObject;
    }

    public void onReady() {

    }

    public String getHtml() {
        return htmlContent;
    }

    @Nullable
    public String getXml() {
        return xmlContent;
    }

    public void clear() {
        this.response = null;
        this.adObject = null;
        this.adId = null;
        this.htmlContent = null;
        this.xmlContent = null;
    }

    public boolean hasXmlContent() {
        return !TextUtils.isEmpty(getXml());
    }

    @NonNull
    public CreativeType getMediaType() {
        // VIDEO only after loadAd has found a usable URL; otherwise UNKNOWN.
        return isVideoReady ? CreativeType.VIDEO : CreativeType.UNKNOWN;
    }
}
