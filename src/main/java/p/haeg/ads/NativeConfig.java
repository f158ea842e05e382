/*
 * Selects the "native" block of the given JSON through AdConfigHolder2.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class NativeConfig extends AdConfigHolder2 {

    public NativeConfig(@Nullable JSONObject child) {
        super(child, "native");
    }

}
