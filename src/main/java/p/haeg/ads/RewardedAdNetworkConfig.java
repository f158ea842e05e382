package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Network config for the "rewarded" section of the JSON.
 */
public class RewardedAdNetworkConfig extends AdNetworkConfigBase {

    public RewardedAdNetworkConfig(@Nullable JSONObject jsonObject) {
        super(jsonObject, "rewarded");
    }

}
