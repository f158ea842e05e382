/*
 * Turns the "banner" section of a JSON configuration into six typed detail objects, one per
 * subsection key (wv, ba, raw, cid, lat, res), using Gson. The constructor picks the section and
 * then runs every parser in turn. Each parser reads only from bannerJson and writes only its own
 * field, so their order does not matter. A missing section or subsection does not leave a field
 * null: the parser substitutes a default-constructed details object instead.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class BannerAdConfig2 {

	public RefStringConfigAdNetworksDetails rawConfig;
	public RefGenericConfigAdNetworksDetails webViewConfig;
	public RefGenericConfigAdNetworksDetails resourceConfig;
	public RefStringConfigAdNetworksDetails latencyConfig;
	public RefStringConfigAdNetworksDetails cidConfig;
	public RefGenericConfigAdNetworksDetails bannerBlockConfig;
	/**
	 * Shared by all six parsers and built with Gson's default settings.
	 */
	public final Gson gson = new GsonBuilder().create();
	/**
	 * Starts empty so that, when configJson is null or has no banner object, every optJSONObject
	 * lookup below returns null and each field gets its default.
	 */
	public JSONObject bannerJson = new JSONObject();


	public BannerAdConfig2(@Nullable JSONObject configJson) {
		// optJSONObject returns null both when the key is missing and when it holds a non-object
		// value, so a "banner" string or array counts as absent.
		if (configJson != null && configJson.optJSONObject("banner") != null) {
			this.bannerJson = configJson.optJSONObject("banner");
		}

		parseAllConfigs();
	}

	/**
	 * Can be called again later; each call rebuilds every field from the current bannerJson.
	 */
	public final void parseAllConfigs() {
		parseWebViewConfig();
		parseBannerBlockConfig();
		parseRawConfig();
		parseCidConfig();
		parseLatencyConfig();
		parseResourceConfig();
	}

	public RefGenericConfigAdNetworksDetails getWebViewConfig() {
		return webViewConfig;
	}

	public final void parseWebViewConfig() {
		JSONObject webViewJson = this.bannerJson.optJSONObject("wv");
		if (webViewJson == null) {
			this.webViewConfig = new RefGenericConfigAdNetworksDetails();
			return;
		}

		// The JSONObject is converted to a string first because Gson parses JSON text, not
		// org.json objects.
		this.webViewConfig = gson.fromJson(webViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
	}

	public void parseBannerBlockConfig() {
		JSONObject blockJson = this.bannerJson.optJSONObject("ba");
		if (blockJson == null) {
			this.bannerBlockConfig = new RefGenericConfigAdNetworksDetails();
			return;
		}

		this.bannerBlockConfig = gson.fromJson(blockJson.toString(), RefGenericConfigAdNetworksDetails.class);
	}

	public final void parseRawConfig() {
		JSONObject rawJson = this.bannerJson.optJSONObject("raw");
		if (rawJson == null) {
			this.rawConfig = new RefStringConfigAdNetworksDetails();
			return;
		}

		this.rawConfig = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
	}


	public final void parseCidConfig() {
		JSONObject cidJson = this.bannerJson.optJSONObject("cid");
		if (cidJson == null) {
			this.cidConfig = new RefStringConfigAdNetworksDetails();
			return;
		}

		this.cidConfig = gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
	}

	public final void parseLatencyConfig() {
		JSONObject lagJson = this.bannerJson.optJSONObject("lat");
		if (lagJson == null) {
			this.latencyConfig = new RefStringConfigAdNetworksDetails();
			return;
		}

		this.latencyConfig = gson.fromJson(lagJson.toString(), RefStringConfigAdNetworksDetails.class);
	}

	public final void parseResourceConfig() {
		JSONObject resourceJson = this.bannerJson.optJSONObject("res");
		if (resourceJson == null) {
			this.resourceConfig = new RefGenericConfigAdNetworksDetails();
			return;
		}

		this.resourceConfig = gson.fromJson(resourceJson.toString(), RefGenericConfigAdNetworksDetails.class);
	}
}
