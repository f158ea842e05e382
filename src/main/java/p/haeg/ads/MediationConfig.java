/*
 * Reads the mediation details stored under one tag of a JSON config into a
 * RefConfigMediationDetails, using Gson.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.mediations.RefConfigMediationDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class MediationConfig {

    public RefConfigMediationDetails mediationDetails;
    public JSONObject json;
    public final Gson gson = new GsonBuilder().create();

    public MediationConfig(@Nullable JSONObject jsonObject, @NonNull String tag) {
        // A null config or a missing tag leaves an empty JSON object, which Gson turns into
        // default details.
        this.json = new JSONObject();
        if (jsonObject != null && jsonObject.has(tag)) {
            // optJSONObject gives null when the tag holds something other than an object;
            // parseDetails then falls back to new empty details.
            this.json = jsonObject.optJSONObject(tag);
        }
        parseDetails();
    }

    public void parseDetails() {
        if (json == null) {
            mediationDetails = new RefConfigMediationDetails();
        } else {
            mediationDetails = gson.fromJson(json.toString(), RefConfigMediationDetails.class);
        }
    }

    @NonNull
    public Integer getMd() {
        return mediationDetails.getMd();
    } ;

}
