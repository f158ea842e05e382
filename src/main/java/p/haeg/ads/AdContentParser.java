/*
 * Pulls an ad's creative data out of a JSON object that ReflectionJsonFinder locates inside a
 * network ad object, passing it values from configProvider's data config for this SDK and format.
 * parseAd fills the string fields from the "webview" "elements" array and then classifies the ad
 * as XML, video or HTML. getAd then hands out either the markup or, for video, the JSON built by
 * buildResultJson. Once rawJson is set, parseAd does nothing, so reset must run before another ad
 * can be parsed.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdContentParser implements AdObjectHolder2 {

    public final AdObjectType markupProcessor;
    public final AdUrlConfigHolder configProvider;
    public final AdSdk adSdk;
    public final AdFormat adFormat;

    /**
     * Set from the finder's result and stays null when nothing was found, so a later parseAd call
     * tries again.
     */
    public JSONObject rawJson;
    public JSONObject resultJson;

    public String landingPage;
    public String description;
    public String appName;
    public String impressionId;
    public String creativeId;
    public String videoLink;
    public String adm;

    public boolean isXml;
    public boolean isVideo;
    public boolean isHtml;

    public AdContentParser(AdUrlConfigHolder configProvider, AdSdk sdk, AdFormat format, AdObjectType gma) {
        this.configProvider = configProvider;
        this.adSdk = sdk;
        this.adFormat = format;
        this.markupProcessor = gma;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getAdm() {
        return adm;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public void parseAd(@NonNull WeakReference<Object> object) {
        // A lost weak reference or an already parsed ad ends the call with no change.
        if (object == null || object.get() == null || rawJson != null) return;

        JSONObject json = ReflectionJsonFinder.findJsonObject(
                markupProcessor,
                object.get(),
                configProvider.getDataConfig().getMe(),
                configProvider.getDataConfig().getKeys(),
                configProvider.getDataConfig().getActualMd(adSdk, adFormat)
        );
        rawJson = json;

        if (json == null) return;

        String LINK = "link";
        try {
            landingPage = rawJson.optString(LINK, landingPage);
            // getJSONObject throws when "webview" is missing or not an object. The catch below
            // then logs it and skips the classification step, leaving the flags as they were.
            JSONObject webviewObject = rawJson.getJSONObject("webview");
            if (webviewObject.has("elements")) {
                isXml = false;
                isVideo = false;
                isHtml = false;

                JSONArray arr = webviewObject.getJSONArray("elements");
                // The encoding is read in its own pass first, so an "{% encoding %}" element
                // placed after the adm element still applies to it.
                PayloadEncoding encoding = parseEncoding(arr);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject element = arr.getJSONObject(i);
                    String param = element.optString("param", "");

                    if (param.equalsIgnoreCase("{% impression_id %}")) {
                        impressionId = element.optString("value");
                        // optString gives "" for a missing value, which is stored as null rather
                        // than as an empty string.
                        if (impressionId.isEmpty()) impressionId = null;
                    } else if (param.equalsIgnoreCase("{% crid %}")) {
                        creativeId = element.optString("value");
                        if (creativeId.isEmpty()) creativeId = null;
                    } else if (param.equalsIgnoreCase("{% adm %}")) {
                        adm = encoding.decode(element.optString("value", ""));
                    } else if (param.equalsIgnoreCase("{% video_link %}")) {
                        videoLink = element.optString("value", "");
                        // Set even for an empty link, so isVideo can be true while getMediaType
                        // reports UNKNOWN.
                        isVideo = true;
                    } else if (param.equalsIgnoreCase("{% description %}")) {
                        description = element.optString("value", "");
                    } else if (param.equalsIgnoreCase("{% app_name %}")) {
                        appName = element.optString("value", "");
                    }
                }

            }

            // XML markup wins over video: with an adm of "<?xml ..." and a video link, isXml is
            // set and no result JSON is built. Any other adm, including none at all, counts as
            // HTML unless a video link was seen.
            if (adm != null && adm.startsWith("<?xml")) {
                isXml = true;
            } else if (isVideo) {
                buildResultJson();
            } else {
                isHtml = true;
            }
        } catch (JSONException e) {
            Logger2.log(e);
        }
    }

    // Video ads are described by the built JSON, all others by their markup
    @Override
    public Object getAd() {
        // Before any classification both flags are false, so this returns resultJson, which may
        // still be null.
        return !isXml && !isHtml ? resultJson : adm;
    }

    public String getMarkup() {
        return adm;
    }

    public void onClear() {

    }

    public boolean isXmlReady() {
        return isXml;
    }

    public boolean isVideoReady() {
        return isVideo;
    }

    public void reset() {
        rawJson = null;
        resultJson = null;
        isXml = false;
        isVideo = false;
        isHtml = false;

        adm = null;
        creativeId = null;
        impressionId = null;
        videoLink = null;
        description = null;
        appName = null;
    }

    @NonNull
    public CreativeType getMediaType() {
        // Depends only on videoLink. For example, a video_link element with an empty value gives
        // UNKNOWN.
        return TextUtils.isEmpty(videoLink)
                ? CreativeType.UNKNOWN
                : CreativeType.VIDEO;
    }

    /**
     * Returns the decoding named by the first "{% encoding %}" element that has a value, or NONE
     * if there is none. A non-object element throws JSONException back to parseAd.
     */
    public final PayloadEncoding parseEncoding(JSONArray elements) throws JSONException {
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.getJSONObject(i);
            String param = element.optString("param", "");

            if (param.equalsIgnoreCase("{% encoding %}") && element.has("value")) {
                return PayloadEncoding.fromString(element.getString("value"));
            }
        }

        return PayloadEncoding.NONE;
    }

    /**
     * org.json's put removes the key when the value is null, so fields that were never parsed are
     * absent from resultJson rather than present as null.
     */
    public final void buildResultJson() {
        String LANDING_PAGE = "landingPage";
        String VIDEO_LINK = "video_link";
        String CREATIVE_ID = "creativeId";
        String IMPRESSION_ID = "impressionId";
        String APP_NAME = "appName";
        resultJson = new JSONObject();
        try {
            resultJson.put(LANDING_PAGE, landingPage);
            resultJson.put(VIDEO_LINK, videoLink);
            resultJson.put(CREATIVE_ID, creativeId);
            resultJson.put(IMPRESSION_ID, impressionId);
            resultJson.put("description", description);
            resultJson.put(APP_NAME, appName);
        } catch (JSONException e) {
            Logger2.log(e);
        }
    }
}
