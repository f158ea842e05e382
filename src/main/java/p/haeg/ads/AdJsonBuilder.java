/*
 * Declares conversion of an ad object to JSON, either alone or together with an optional
 * controller holder; both methods may return null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON descriptions of ad objects.
 */
public interface AdJsonBuilder {
    @Nullable
    JSONObject toJson(@NonNull Object adInfo) throws JSONException;

    @Nullable
    JSONObject buildJsonPayload(@NonNull Object adInfo, @Nullable AdObjectHolder2<?> controller);
}
