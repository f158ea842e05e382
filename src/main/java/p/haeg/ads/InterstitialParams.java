/*
 * Passes the given JSON and the "interstitial" key to the parent config holder.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InterstitialParams extends AdConfigHolder2 {

    public InterstitialParams(@Nullable JSONObject json) {
        super(json, "interstitial");
    }

}
