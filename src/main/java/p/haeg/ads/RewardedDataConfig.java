package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Rewarded config made of a "data" JSON block and an "adview" generic block, read from the
 * "rewarded" child of the given JSON; the root "player" block is read by BaseConfig.
 */
public class RewardedDataConfig extends BaseConfig {

    public final Gson gson = new GsonBuilder().create();

    public JSONObject json = new JSONObject();

    public RefJsonConfigAdNetworksDetails rewardedConfig;
    public RefGenericConfigAdNetworksDetails adviewConfig;

    /**
     * The argument is the adapters object that contains "rewarded", not the rewarded section
     * itself.
     */
    public RewardedDataConfig(@Nullable JSONObject child) {
        super(child);
        if (child != null && child.optJSONObject("rewarded") != null) {
            // If "rewarded" is present but is not an object, json stays an empty JSONObject.
            json = child.optJSONObject("rewarded");
        }
        parseAll();
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return rewardedConfig;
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
        loadDetails();
        parseAdviewConfig();
    }


    public final void loadDetails() {
        // A missing "data" object yields empty details rather than null, so rewardedConfig is
        // never null after loading.
        JSONObject details = json.optJSONObject("data");
        if (details == null) {
            this.rewardedConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            this.rewardedConfig = gson.fromJson(details.toString(), RefJsonConfigAdNetworksDetails.class);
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
