package p.haeg.ads;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Rewarded config made of a "data" JSON block and an "adview" generic block, read from the
 * "rewarded" key.
 */
public class RewardedDataConfig extends BaseConfig {

    public final Gson gson = new GsonBuilder().create();

    public JSONObject json = new JSONObject();

    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails adviewConfig;

    /**
     * The argument is the adapters object that contains "rewarded", not the rewarded section
     * itself.
     */
    public RewardedDataConfig(JSONObject rewarded) {
        super(rewarded);
        if (rewarded != null && rewarded.has("rewarded")) {
            // If "rewarded" is present but is not an object, json becomes null and parseDataConfig
            // throws.
            json = rewarded.optJSONObject("rewarded");
        }
        parseAll();
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getAdviewConfig() {
        return adviewConfig;
    }

    /**
     * After this runs, both getters return non-null values. Missing keys produce default
     * instances.
     */
    public final void parseAll() {
        parseDataConfig();
        parseAdviewConfig();
    }

    public final void parseDataConfig() {
        JSONObject jsonData = json.optJSONObject("data");
        if (jsonData == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            dataConfig = gson.fromJson(jsonData.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parseAdviewConfig() {
        JSONObject jsonAdview = json.optJSONObject("adview");
        if (jsonAdview == null) {
            adviewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            adviewConfig = gson.fromJson(jsonAdview.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

}
