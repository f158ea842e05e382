/*
 * Extracts a creative id and a video flag from an ad object. It searches the object for a text
 * value stored under a key built from the adapter's raw-config key template and the placement id.
 * The found string is parsed as JSON, and its URL-encoded "adMarkup" string is decoded and
 * replaced by the parsed object. The first bid under seatbid supplies the creative id and is
 * checked for video. A non-null adResponse makes loadMarkup return at once until reset clears it.
 * refreshAdapter swaps in the adapter registered for the IronSource rewarded format.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceRewardedAd implements AdObjectHolder2 {

    public String creativeId = null;
    public JSONObject adResponse;
    public AdNetworkConfig adapter;
    public final AdSdk sdk;
    public final AdFormat format;
    public final String placementId;
    public boolean hasVideo = false;

    public IronSourceRewardedAd(AdNetworkConfig ads, AdSdk ah, AdFormat ad, String pid) {
        adapter = ads;
        sdk = ah;
        format = ad;
        placementId = pid;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void loadMarkup(@NonNull WeakReference<Object> markup) {
        if (adResponse != null) {
            return;
        }
        // The template is formatted with the placement id as its only argument.
        String key = String.format(adapter.getRawConfig().getKey(), placementId);

        AdResponse po = ObjectTextSearch.findFirstScoped(AdObjectType.IRONSOURCE_REWARDED_CID, markup.get(), key, adapter.getRawConfig().getActualMd(sdk, format));
        if (po != null) {
            try {
                // adResponse is set before the markup is parsed, so an exception further down
                // still leaves it non-null and later calls stop at the guard.
                adResponse = new JSONObject((String) po.getValue());
                String payload = adResponse.optString("adMarkup", "");
                // An empty or missing adMarkup decodes to an empty string, which the JSONObject
                // constructor rejects; the JSONException is caught below.
                payload = URLDecoder.decode(payload, "utf-8");
                adResponse.put("adMarkup", new JSONObject(payload));
                if (adResponse.getJSONObject("adMarkup").has("seatbid") && adResponse.getJSONObject("adMarkup").getJSONObject("seatbid").has("bid")) {
                    JSONArray array = adResponse.getJSONObject("adMarkup").getJSONObject("seatbid").getJSONArray("bid");
                    if (array.length() > 0) {
                        JSONObject data = array.getJSONObject(0);
                        // creativeId is preferred; when neither creativeId nor crid is present,
                        // optString yields an empty string.
                        creativeId = data.has("creativeId") ? data.getString("creativeId") : data.optString("crid");

                        checkVideoSource(data);
                    }
                }
                Logger2.log("");
            } catch (JSONException | UnsupportedEncodingException e) {
                Logger2.log(e);
            }
        }
    }

    @Override
    public Object getAd() {
        return adResponse;
    }

    public void reloadAdapter() {
        refreshAdapter();
    }

    public void reset() {
        adResponse = null;
        creativeId = null;
    }

    @NonNull
    public CreativeType getAdType() {
        // VIDEO is reported only after checkVideoSource has set hasVideo.
        return hasVideo ? CreativeType.VIDEO : CreativeType.UNKNOWN;
    }

    public final void refreshAdapter() {
        adapter = (AdNetworkConfig) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    /**
     * Any missing level of ext.videoData.videoSource throws and is logged, leaving hasVideo
     * unchanged. For example, a source of {"url":""} leaves it unchanged, while {"url":"a"} or
     * {"n":0} sets it to true.
     */
    public final void checkVideoSource(JSONObject data) {
        try {
            JSONObject sourceData = data.getJSONObject("ext").getJSONObject("videoData").getJSONObject("videoSource");
            // Any non-string value or non-empty string marks the creative as video
            for(Iterator<String> iter = sourceData.keys(); iter.hasNext();) {
                String key = iter.next();
                Object source = sourceData.get(key);
                if (source instanceof String) {
                    if (!((String) source).isEmpty()) hasVideo = true;
                }
                else hasVideo = true;
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
    }
}
