/*
 * Turns the "interstitial" section of a JSON configuration into six detail objects, one each for
 * the sub-keys "wv", "ba", "raw", "cid", "lat" and "res". The constructor selects the section, and
 * parseAll then runs the six parse methods in turn. Each parse method replaces one field. It uses
 * a default-constructed object when the sub-key is missing or is not a JSON object; otherwise it
 * deserializes that sub-object with Gson.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class InterstitialConfig2 {

	public JSONObject interstitialJson = new JSONObject();

	/**
	 * All six parse methods share this one Gson instance with default settings.
	 */
	public final Gson gson = new GsonBuilder().create();

	public RefGenericConfigAdNetworksDetails wvConfig;
	public RefGenericConfigAdNetworksDetails baConfig;
	public RefStringConfigAdNetworksDetails rawConfig;
	public RefStringConfigAdNetworksDetails cidConfig;
	public RefStringConfigAdNetworksDetails latConfig;
	public RefGenericConfigAdNetworksDetails resConfig;

	public InterstitialConfig2(@Nullable JSONObject config) {
		if (config != null && config.optJSONObject("interstitial") != null) {
			// A non-object "interstitial" value also keeps the empty JSONObject.
			this.interstitialJson = config.optJSONObject("interstitial");
		}
		// Runs after interstitialJson is chosen, so a null config, or one without an
		// "interstitial" object, yields six default-constructed details.
		parseAll();
	}

	/**
	 * The parse methods are independent of one another, so their order does not change the result.
	 * Calling parseAll again after replacing interstitialJson rebuilds every field.
	 */
	public final void parseAll() {
		parseWv();
		parseBa();
		parseRaw();
		parseCid();
		parseLat();
		parseRes();
	}

	public final void parseWv() {
		// optJSONObject gives null both for an absent "wv" and for a non-object value, and both
		// cases fall back to the default details.
		JSONObject wvJson = interstitialJson.optJSONObject("wv");
		if (wvJson == null) {
			wvConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			wvConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	public void parseBa() {
		// Unlike the other parse methods, parseBa is not final, and the constructor reaches it
		// through parseAll.
		JSONObject baJson = interstitialJson.optJSONObject("ba");
		if (baJson == null) {
			baConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			baConfig = gson.fromJson(baJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	public final void parseRaw() {
		// "raw", "cid" and "lat" are read as string-based details, while "wv", "ba" and "res" are
		// read as generic ones.
		JSONObject rawJson = interstitialJson.optJSONObject("raw");
		if (rawJson == null) {
			rawConfig = new RefStringConfigAdNetworksDetails();
		} else {
			rawConfig = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
		}
	}

	public final void parseCid() {
		JSONObject cidJson = interstitialJson.optJSONObject("cid");
		if (cidJson == null) {
			cidConfig = new RefStringConfigAdNetworksDetails();
		} else {
			cidConfig = gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
		}
	}

	public final void parseLat() {
		JSONObject latJson = interstitialJson.optJSONObject("lat");
		if (latJson == null) {
			latConfig = new RefStringConfigAdNetworksDetails();
		} else {
			latConfig = gson.fromJson(latJson.toString(), RefStringConfigAdNetworksDetails.class);
		}
	}


	public final void parseRes() {
		// Follows the same rule as the other parse methods: a non-object "res" value gives the
		// default details instead of a parse error.
		JSONObject resJson = interstitialJson.optJSONObject("res");
		if (resJson == null) {
			resConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			resConfig = gson.fromJson(resJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}



}
