/*
 * Turns the object under "rewarded" in a config JSON into two typed settings objects: the "raw"
 * section becomes rawConfig and the "wv" section becomes webViewConfig, both bound through one
 * Gson instance. A missing or non-object section yields a default-constructed object instead, so
 * neither field is left null after construction. For example, {"rewarded":{"raw":{...}}} fills
 * rawConfig from JSON and gives webViewConfig its empty default.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfig {

    public final Gson gson = new GsonBuilder().create();
    public RefStringConfigAdNetworksDetails rawConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public JSONObject rewardedJson = new JSONObject();


    public AdNetworkConfig(@Nullable JSONObject rewardedJson) {
        if (rewardedJson != null && rewardedJson.has("rewarded")) {
            // optJSONObject returns null when "rewarded" is not an object, and the empty default
            // is kept then.
            JSONObject rewarded = rewardedJson.optJSONObject("rewarded");
            if (rewarded != null) {
                this.rewardedJson = rewarded;
            }
        }
        // Runs after rewardedJson is settled, since both parsers read it; calling parseConfigs
        // again after changing rewardedJson rebuilds both fields.
        parseConfigs();
    }

    public void parseConfigs() {
        parseRawConfig();
        parseWebViewConfig();
    }

    public final void parseRawConfig() {
        JSONObject json = rewardedJson.optJSONObject("raw");
        if (json == null) {
            this.rawConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        // Re-serializes the org.json object so Gson can bind it to the model class.
        this.rawConfig = gson.fromJson(json.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseWebViewConfig() {
        JSONObject json = rewardedJson.optJSONObject("wv");
        if (json == null) {
            this.webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        this.webViewConfig = gson.fromJson(json.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }
}
