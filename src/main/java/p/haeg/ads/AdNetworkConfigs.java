/*
 * Turns an optional JSON object into three typed configuration models taken from its "banner"
 * section: "data", "wv" and "fview". The constructor selects the banner object, and then loadAll
 * fills all three fields. A missing section becomes a default-constructed model rather than null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfigs {

    public final Gson gson;
    public RefJsonConfigAdNetworksDetails jsonDetails;
    public JSONObject bannerJson;
    public RefGenericConfigAdNetworksDetails webViewDetails;
    public RefGenericConfigAdNetworksDetails fullViewDetails;

    /**
     * A null input, or an input with no "banner" object, leaves bannerJson empty, and each parser
     * then falls back to a default model.
     */
    public AdNetworkConfigs(JSONObject jsonObject) {
        gson = new GsonBuilder().create();
        bannerJson = new JSONObject();
        if (jsonObject != null) {
            if (jsonObject.optJSONObject("banner") != null) {
                // A non-object "banner" value also keeps the empty bannerJson.
                bannerJson = jsonObject.optJSONObject("banner");
            }
        }
        loadAll();
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getJsonDetails() {
        return jsonDetails;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getFullViewDetails() {
        return fullViewDetails;
    }

    /**
     * Must run after bannerJson is set, because each parser reads from it; calling it again
     * replaces all three models.
     */
    public final void loadAll() {
        parseJsonDetails();
        parseWebViewDetails();
        parseFullViewDetails();
    }

    /**
     * The sub-object is turned back into a string and parsed by Gson into the model class. A
     * "data" value that is not a JSON object counts as missing.
     */
    public final void parseJsonDetails() {
        JSONObject jsonDetailsObj = bannerJson.optJSONObject("data");
        if (jsonDetailsObj == null) {
            jsonDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            jsonDetails = gson.fromJson(jsonDetailsObj.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    /**
     * Follows the same pattern as parseJsonDetails, reading the "wv" key.
     */
    public final void parseWebViewDetails() {
        JSONObject webViewDetailsObj = bannerJson.optJSONObject("wv");
        if (webViewDetailsObj == null) {
            webViewDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewDetails = gson.fromJson(webViewDetailsObj.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * Follows the same pattern, reading the "fview" key into the same model class used for the
     * web-view details.
     */
    public final void parseFullViewDetails() {
        JSONObject fullViewDetailsObj = bannerJson.optJSONObject("fview");
        if (fullViewDetailsObj == null) {
            fullViewDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            fullViewDetails = gson.fromJson(fullViewDetailsObj.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

}
