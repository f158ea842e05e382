package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Holder for the "native" format config.
 */
public class NativeConfig extends AdFormatConfigHolder {

    public NativeConfig(@Nullable JSONObject child) {
        super(child, "native");
    }

}
