/*
 * Reads the "rewarded" object from the adapters configuration and maps six of its sections, "wv",
 * "ba", "raw", "cid", "lat" and "res", into details objects with Gson. The constructor parses them
 * all once, so each details field is non-null afterwards. A missing or non-object section gives a
 * new empty details object rather than null. Two details types are used: wv, ba and res map to the
 * generic type, while raw, lat and cid map to the string type.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedConfig4 {


    public final Gson gson = new GsonBuilder().create();

    /**
     * Starts as an empty object so every parse method can call optJSONObject on it without a null
     * check.
     */
    public JSONObject rewardedJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails wvConfig;

    public RefGenericConfigAdNetworksDetails baConfig;

    public RefStringConfigAdNetworksDetails rawConfig;

    public RefStringConfigAdNetworksDetails latConfig;

    public RefStringConfigAdNetworksDetails cidConfig;

    public RefGenericConfigAdNetworksDetails resConfig;


    public RewardedConfig4(@Nullable JSONObject adapters) {
        if(adapters != null && adapters.optJSONObject("rewarded") != null) {
            // A non-object "rewarded" value also keeps the empty JSONObject.
            rewardedJson = adapters.optJSONObject("rewarded");
        }
        // Each parse method reads only rewardedJson and writes its own field, so as written their
        // order does not change the result.
        parseAllConfigs();
    }

    public final void parseAllConfigs() {
        parseWvConfig();
        parseBaConfig();
        parseRawConfig();
        parseCidConfig();
        parseLatConfig();
        parseResConfig();
    }

    public final void parseResConfig() {
        JSONObject resJson = rewardedJson.optJSONObject("res");
        if (resJson == null) {
            resConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            // Gson throws if the section does not fit the target type, and that exception leaves
            // the constructor.
            resConfig = gson.fromJson(resJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseLatConfig() {
        // Example: for {"rewarded":{"lat":{}}} latConfig is mapped from "{}", while for
        // {"rewarded":{"lat":5}} optJSONObject returns null and latConfig is a new empty object.
        JSONObject latJson = rewardedJson.optJSONObject("lat");
        if (latJson == null) {
            latConfig = new RefStringConfigAdNetworksDetails();
        } else {
            latConfig = gson.fromJson(latJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseCidConfig() {
        JSONObject cidJson = rewardedJson.optJSONObject("cid");
        if (cidJson == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
        } else {
            cidConfig = gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseRawConfig() {
        JSONObject rawJson = rewardedJson.optJSONObject("raw");
        if (rawJson == null) {
            rawConfig = new RefStringConfigAdNetworksDetails();
        } else {
            rawConfig = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    /**
     * Unlike the other parse methods this one is not final; a subclass override is called from the
     * constructor before the subclass's fields are initialised.
     */
    public void parseBaConfig() {
        JSONObject baJson = rewardedJson.optJSONObject("ba");
        if (baJson == null) {
            baConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            baConfig = gson.fromJson(baJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseWvConfig() {
        JSONObject wvJson = rewardedJson.optJSONObject("wv");
        if (wvJson == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            wvConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
