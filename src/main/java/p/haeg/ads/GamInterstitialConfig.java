/*
 * Interstitial config that reads the interstitial section of a spots object. On top of what
 * AdNetworkConfig4 parses, it adds tag and obj details: tag details go into the inherited
 * jsonDetails field and obj details into objConfig.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamInterstitialConfig extends AdNetworkConfig4 {

    public RefGenericConfigAdNetworksDetails objConfig;

    public GamInterstitialConfig(@Nullable JSONObject spots) {
        super(AdObjectType.GAM_INTERSTITIAL_CID);
        // When spots has no interstitial object, configJson keeps whatever value the superclass
        // gave it.
        if (spots != null && spots.optJSONObject("interstitial") != null) {
            this.configJson = spots.optJSONObject("interstitial");
        }
        loadConfigs();
    }

    @Override
    public void loadConfigs() {
        // The superclass parses first, so the value parseTagConfig stores replaces anything
        // super.loadConfigs put in jsonDetails.
        super.loadConfigs();
        parseTagConfig();
        parseObjConfig();
    }

    public RefGenericConfigAdNetworksDetails getObjConfig() {
        return objConfig;
    }

    public final void parseTagConfig() {
        JSONObject mraidObj = configJson.optJSONObject("tag");
        if (mraidObj == null) {
            // A missing or non-object tag leaves a default instance rather than null.
            jsonDetails = new RefJsonConfigAdNetworksDetails();
            return;
        }
        jsonDetails = gson.fromJson(mraidObj.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseObjConfig() {
        JSONObject mraidObj = configJson.optJSONObject("obj");
        if (mraidObj == null) {
            objConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        objConfig = gson.fromJson(mraidObj.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
