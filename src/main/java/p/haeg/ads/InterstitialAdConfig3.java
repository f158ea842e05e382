/*
 * Builds interstitial settings from the "interstitial" section of a JSON configuration, on top of
 * AdNetworkConfig4 constructed with the ADMOB_INTERSTITIAL_CID type. After the base loadConfigs
 * runs, the "tag" subsection replaces jsonDetails and "obj" fills genericConfig. Each falls back
 * to an empty details object when its subsection is absent.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialAdConfig3 extends AdNetworkConfig4 {
	public RefGenericConfigAdNetworksDetails genericConfig;

	public InterstitialAdConfig3(@Nullable JSONObject configJson) {
		super(AdObjectType.ADMOB_INTERSTITIAL_CID);

		// When the section is missing or not an object, configJson keeps its prior value and
		// loading reads from that.
		if (configJson != null && configJson.optJSONObject("interstitial") != null) {
			this.configJson = configJson.optJSONObject("interstitial");
		}

		loadConfigs();
	}

	@Override
	public void loadConfigs() {
		super.loadConfigs();
		// Runs after the base load, so the jsonDetails set here overwrites any value set there.
		loadTagConfig();
		loadGenericConfig2();
	}

	public RefGenericConfigAdNetworksDetails getGenericConfig() {
		return genericConfig;
	}

	public final void loadTagConfig() {
		JSONObject tagJson = this.configJson.optJSONObject("tag");
		if (tagJson == null) {
			this.jsonDetails = new RefJsonConfigAdNetworksDetails();
			return;
		}

		this.jsonDetails = gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
	}

	public final void loadGenericConfig2() {
		JSONObject objJson = this.configJson.optJSONObject("obj");
		if (objJson == null) {
			this.genericConfig = new RefGenericConfigAdNetworksDetails();
			return;
		}

		this.genericConfig = gson.fromJson(objJson.toString(), RefGenericConfigAdNetworksDetails.class);
	}
}
