/*
 * Config holder that reads the adapters' "rewarded" section through AdConfigHolder2.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class RewardedAdConfig extends AdConfigHolder2 {

    public RewardedAdConfig(@Nullable JSONObject adapters) {
        super(adapters, "rewarded");
    }


}
