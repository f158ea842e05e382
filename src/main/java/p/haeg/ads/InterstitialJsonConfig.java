/*
 * Passes the possibly null ad-unit JSON and the name "interstitial" to AdNetworkConfigBase.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InterstitialJsonConfig extends AdNetworkConfigBase {

    public InterstitialJsonConfig(@Nullable JSONObject adUnits) {
        super(adUnits, "interstitial");
    }

}
