/*
 * Ad JSON builder that makes no JSON from an object alone and, for a payload, passes through the
 * holder's ad when it is already a JSONObject.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultJsonExtractor implements AdJsonBuilder {

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object o) throws JSONException {
        return null;
    }

    @Nullable
    @Override
    public JSONObject buildJsonPayload(@NonNull Object o, AdObjectHolder2 data) {
        // Any other kind of ad object, including null, yields a null payload.
        if (data.getAd() instanceof JSONObject) {
            return ((JSONObject) data.getAd());
        }
        return null;
    }
}
