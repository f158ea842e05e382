/*
 * Reads the generic depth settings of one ad format, and fixes them at construction. The
 * constructor picks the named section from the root JSON and hands it to BaseConfig. It then
 * parses that section's "adv" and "wv" entries with Gson into final fields that the getters return
 * unchanged.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Config of one ad format read from its section: the "adv" depth and the "wv" WebView depth. A
 * missing section or entry gives default details.
 */
public abstract class BaseAdConfig2 extends BaseConfig {
    public final Gson gson = new GsonBuilder().create();
    public final RefGenericConfigAdNetworksDetails advConfig;
    public final RefGenericConfigAdNetworksDetails wvConfig;

    public BaseAdConfig2(@Nullable JSONObject root, @NonNull String section) {
        // The section is looked up twice because the super call must be the first statement. A
        // null root or a missing section gives null to both lookups.
        super(root != null ? root.optJSONObject(section) : null);
        JSONObject config = root != null ? root.optJSONObject(section) : null;
        advConfig = parse(config != null ? config.optJSONObject("adv") : null);
        wvConfig = parse(config != null ? config.optJSONObject("wv") : null);
    }

    @NonNull
    public final RefGenericConfigAdNetworksDetails parse(@Nullable JSONObject json) {
        return json == null ? new RefGenericConfigAdNetworksDetails() : gson.fromJson(json.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getAdvConfig() {
        return advConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }
}
