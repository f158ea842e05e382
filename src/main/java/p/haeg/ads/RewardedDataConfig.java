package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Rewarded format config read from the "rewarded" child of the given JSON.
 */
public class RewardedDataConfig extends JsonAdFormatConfig {

    public RefJsonConfigAdNetworksDetails rewardedConfig;

    public RewardedDataConfig(@Nullable JSONObject child) {
        super(child, "rewarded");
    }


    @Override
    public void onLoad() {
        // The base load runs first so configJson is set before "data" is read.
        super.onLoad();
        loadDetails();
    }


    public final void loadDetails() {
        // A missing "data" object yields empty details rather than null, so rewardedConfig is
        // never null after loading.
        JSONObject details = configJson.optJSONObject("data");
        if (details == null) {
            this.rewardedConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            this.rewardedConfig = gson.fromJson(details.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }


}
