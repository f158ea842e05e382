/*
 * Binds FyberInterstitialSpot's parsing to the "rewarded" key, and the JSON may be null.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Fyber's "rewarded" config section.
 */
public class RewardedConfig3 extends FyberInterstitialSpot {

    public RewardedConfig3(@Nullable JSONObject data) {
        super(data, "rewarded");
    }
}
