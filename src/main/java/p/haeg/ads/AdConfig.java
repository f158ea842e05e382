package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Banner config that also reads the "tag" section of the "banner" object.
 */
public class AdConfig extends AdNetworkConfig4 {

	public AdConfig(@Nullable JSONObject adConfig) {
		super(AdObjectType.GAM_BANNER_CID);
		// Only the "banner" sub-object is kept; other keys in adConfig are ignored.
		if (adConfig != null && adConfig.optJSONObject("banner") != null) {
			this.configJson = adConfig.optJSONObject("banner");
		}
		loadConfigs();
	}

	@Override
	public void loadConfigs() {
		// Base configs load first, then the tag section is read from the same configJson.
		super.loadConfigs();
		parseTagConfig();
	}

	public final void parseTagConfig() {
		JSONObject tag = configJson.optJSONObject("tag");
		// When "tag" is absent, a default details object is used, so jsonDetails is set after every
		// load.
		if (tag == null) {
			jsonDetails = new RefJsonConfigAdNetworksDetails();
		} else {
			jsonDetails = gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails.class);
		}
	}
}
