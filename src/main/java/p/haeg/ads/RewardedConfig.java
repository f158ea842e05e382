/*
 * Ad configuration for the rewarded format, built from the given JSON under the "rewarded" key.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class RewardedConfig extends BaseAdConfig2 {

    public RewardedConfig(@Nullable JSONObject jsonObject) {
        super(jsonObject, "rewarded");
    }
}
