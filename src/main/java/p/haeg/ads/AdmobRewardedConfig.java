/*
 * Builds the rewarded ad network settings from the rewarded section of a JSON configuration,
 * deserializing its tag and obj sub-sections with gson into two detail objects.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdmobRewardedConfig extends AdNetworkConfig4 {

    public  RefGenericConfigAdNetworksDetails genericConfig;

    public AdmobRewardedConfig(@Nullable JSONObject config) {
        super(AdObjectType.ADMOB_REWARDED_CID);
        // Without a rewarded section, configJson keeps whatever value the superclass gave it.
        if (config != null && config.optJSONObject("rewarded") != null) {
            this.configJson = config.optJSONObject("rewarded");
        }
        loadConfigs();
    }

    @Override
    public void loadConfigs() {
        super.loadConfigs();
        parseTagConfig();
        parseObjConfig();
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    /**
     * A missing tag section yields an empty details object instead of null, so readers of
     * jsonDetails need no null check.
     */
    public final void parseTagConfig() {
        JSONObject tag = configJson.optJSONObject("tag");
        if (tag == null) {
            this.jsonDetails = new RefJsonConfigAdNetworksDetails();
            return;
        }
        jsonDetails = gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    /**
     * Same fallback for the obj section, filling genericConfig.
     */
    public final void parseObjConfig() {
        JSONObject obj = configJson.optJSONObject("obj");
        if (obj == null) {
            this.genericConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        genericConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
