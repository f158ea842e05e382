/*
 * Binds MediationConfig to the given JSON with the fixed label "interstitial".
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InterstitialAdConfig extends MediationConfig {

    public InterstitialAdConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
