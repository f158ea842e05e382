package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Rewarded ad URL config, read from the "rewarded" key of the given JSON.
 */
public class RewardedConfigWrapper extends AdUrlConfigHolder {

    /**
     * Constructs a new RewardedConfigWrapper with the provided configuration JSON object.
     *
     * @param config The configuration JSON object.
     */
    public RewardedConfigWrapper(@Nullable JSONObject config) {
        super(config,"rewarded");
    }
}
