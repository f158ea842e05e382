/*
 * Builds a MediationConfig from JSON data under the fixed name "native".
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class NativeJsonAd extends MediationConfig {

    public NativeJsonAd(@Nullable JSONObject data) {
        super(data, "native");
    }

}
