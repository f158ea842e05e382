/*
 * Turns an InMobi native ad into a flat JSON of its CTA text, description, icon URL, landing page,
 * meta info and title. A session's ad payload is returned only when that payload is already a JSON
 * object.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNativeMapper implements AdJsonBuilder {

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object object) throws JSONException {
        JSONObject json = new JSONObject();
        // Any other object yields an empty JSON object rather than null.
        if (object instanceof InMobiNative) {
            final InMobiNative inMobiNative = (InMobiNative) object;

            // JSONObject.put with a null value removes the key, so getters that return null leave
            // those fields out.
            json.put("ctaText", inMobiNative.getAdCtaText());
            json.put("description", inMobiNative.getAdDescription());
            json.put("iconUrl", inMobiNative.getAdIconUrl());
            json.put("landingPage", inMobiNative.getAdLandingPageUrl());
            json.put("metaDataInfo", inMobiNative.getAdMetaInfo());
            json.put("title", inMobiNative.getAdTitle());
        }
        return json;
    }

    @Nullable
    @Override
    public JSONObject buildJsonPayload(@NonNull Object clientObject, AdObjectHolder2 session) {
        // clientObject is ignored; a payload that isn't a JSONObject, null included, gives null.
        return session.getAd() instanceof JSONObject ? (JSONObject) session.getAd() : null;
    }
}
