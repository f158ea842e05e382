/*
 * Reads GAM native ad settings from the "native" object of the given JSON. The "data" object is
 * mapped by gson into details, md is read from "nt_obj", and type from the top level. md stays 2
 * and type stays 1 when their keys are absent.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamNativeConfig extends AdNetworkConfig4 {
    public int md = 2;
    public int type = 1;
    public RefJsonConfigAdNetworksDetails details;

    public GamNativeConfig(@Nullable JSONObject json) {
        super(AdObjectType.GAM_NATIVE_CID);
        // When the JSON or its "native" object is missing, configJson keeps whatever the
        // superclass set.
        if (json != null && json.optJSONObject("native") != null) {
            configJson = json.optJSONObject("native");
        }
        loadConfigs();
    }

    @Override
    public void loadConfigs() {
        // The superclass configs load first, then the three GAM-specific fields.
        super.loadConfigs();
        parseDataConfig();
        parseMdConfig();
        parseTypeConfig();
    }

    public int getMd() {
        return md;
    }

    public int getType() {
        return type;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDetails() {
        return details;
    }

    public final void parseDataConfig() {
        JSONObject data = configJson.optJSONObject("data");
        if (data == null) {
            // A missing "data" object gives empty details, so getDetails returns a non-null value.
            details = new RefJsonConfigAdNetworksDetails();
        } else {
            details = gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parseMdConfig() {
        JSONObject ntObj = configJson.optJSONObject("nt_obj");
        if (ntObj != null) {
            // md changes only when "nt_obj" exists; inside it, a missing "md" still gives 2.
            md = ntObj.optInt("md", 2);
        }
    }

    public final void parseTypeConfig() {
        if (configJson != null) {
            type = configJson.optInt("type", 1);
        }
    }
}
