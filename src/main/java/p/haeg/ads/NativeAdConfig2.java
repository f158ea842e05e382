/*
 * Ties a native-ad config to BaseAdConfig under the name native.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class NativeAdConfig2 extends BaseAdConfig {
    public NativeAdConfig2(@Nullable JSONObject config) {
        super("native", config);
    }
}
