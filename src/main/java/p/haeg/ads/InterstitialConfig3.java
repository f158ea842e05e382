/*
 * Configuration that passes the JSON root and the label "interstitial" to BaseAdConfig2.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InterstitialConfig3 extends BaseAdConfig2 {

    public InterstitialConfig3(@Nullable JSONObject rootValue) {
        super(rootValue, "interstitial");
    }
}
