/*
 * Mediation config bound to the "banner" section of a network's settings JSON.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class BannerAdapterInfo extends MediationConfig {

    public BannerAdapterInfo(@Nullable JSONObject data) {
        super(data, "banner");
    }
}
