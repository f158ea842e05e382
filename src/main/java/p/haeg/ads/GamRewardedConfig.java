/*
 * Builds the GAM rewarded config from the "rewarded" child of the given JSON. After the base class
 * is set up for GAM_REWARDED_CID, configJson is replaced by that child when present, and
 * loadConfigs parses it: "tag" feeds jsonDetails and "obj" feeds objDetails.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamRewardedConfig extends AdNetworkConfig4 {

    public RefGenericConfigAdNetworksDetails objDetails;

    public GamRewardedConfig(@Nullable JSONObject json) {
        super(AdObjectType.GAM_REWARDED_CID);
        if (json != null && json.optJSONObject("rewarded") != null) {
            this.configJson = json.optJSONObject("rewarded");
        }
        loadConfigs();
    }


    @Override
    public void loadConfigs() {
        // The base parsing runs first, so the jsonDetails written by parseTagDetails is the one
        // that remains.
        super.loadConfigs();
        parseTagDetails();
        parseObjDetails();
    }

    public RefGenericConfigAdNetworksDetails getObjDetails() {
        return objDetails;
    }

    public final void parseTagDetails() {
        JSONObject tag = configJson.optJSONObject("tag");
        if (tag == null) {
            this.jsonDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            this.jsonDetails = gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    /**
     * A missing or non-object "obj" section gives an empty default instance, so getObjDetails is
     * not null after construction.
     */
    public final void parseObjDetails() {
        JSONObject obj = configJson.optJSONObject("obj");
        if (obj == null) {
            this.objDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            this.objDetails = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }


}
