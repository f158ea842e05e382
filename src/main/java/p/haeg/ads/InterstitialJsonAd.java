/*
 * Builds a FyberInterstitialSpot config from JSON data under the fixed name "interstitial".
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InterstitialJsonAd extends FyberInterstitialSpot {

    public InterstitialJsonAd(@Nullable JSONObject data) {
        super(data, "interstitial");
    }

}
