/*
 * Binds AdConfigHolder2 to the given JSON with the fixed label "banner".
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class BannerAdConfig extends AdConfigHolder2 {

    public BannerAdConfig(@Nullable JSONObject config) {
        super(config, "banner");
    }
}
