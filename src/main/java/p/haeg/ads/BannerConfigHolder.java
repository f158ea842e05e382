/*
 * Builds the banner config for AdObjectType.ADMOB_BANNER_CID by taking the "banner" section of the
 * input JSON and parsing its "tag" object into jsonDetails, on top of what the parent's
 * loadConfigs loads.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerConfigHolder extends AdNetworkConfig4 {

    public BannerConfigHolder(@Nullable JSONObject json) {
        super(AdObjectType.ADMOB_BANNER_CID);

        // configJson comes from the parent; without a "banner" object it keeps whatever value the
        // parent gave it.
        if (json != null && json.optJSONObject("banner") != null) {
            this.configJson = json.optJSONObject("banner");
        }

        loadConfigs();
    }

    @Override
    public void loadConfigs() {
        // Parent configs load first, then the tag details, both from the same configJson.
        super.loadConfigs();
        loadTagDetails();
    }

    public final void loadTagDetails() {
        JSONObject tagJson = configJson.optJSONObject("tag");
        if (tagJson == null) {
            this.jsonDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            this.jsonDetails = gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
