package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Mediation info bound to the "rewarded" section of the settings JSON.
 */
public class RewardedAdapterInfo extends MediationConfig {

    public RewardedAdapterInfo(@Nullable JSONObject data) {
        // The "rewarded" key picks which section of the settings JSON is read.
        super(data, "rewarded");
    }
}
