/*
 * Passes the given JSON and the "interstitial" key to the parent URL config holder.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class ChartboostAdProvider extends AdUrlConfigHolder {
    public ChartboostAdProvider(@Nullable JSONObject json) {
        super(json, "interstitial");
    }
}
