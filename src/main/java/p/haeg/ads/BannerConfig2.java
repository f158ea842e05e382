/*
 * Turns the "banner" section of a JSON configuration into four detail objects, one each for the
 * sub-keys "wv", "cid", "tag" and "urls". The constructor picks the section, and parseAll then
 * fills each field. A missing or non-object sub-key yields a default-constructed object. Otherwise
 * Gson deserializes the sub-object from its JSON text, so after construction every getter returns
 * a non-null value.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

// banner config
public class BannerConfig2 {

	public JSONObject bannerJson = new JSONObject();

	/**
	 * One Gson instance with default settings serves all four parse methods.
	 */
	public final Gson gson = new GsonBuilder().create();

	public RefGenericConfigAdNetworksDetails wvConfig;
	public RefStringConfigAdNetworksDetails cidConfig;
	public RefStringConfigAdNetworksDetails tagConfig;
	public RefGenericConfigAdNetworksDetails urlsConfig;

	public BannerConfig2(@Nullable JSONObject config) {
		if (config != null && config.optJSONObject("banner") != null) {
			// A non-object "banner" value also keeps the empty JSONObject.
			this.bannerJson = config.optJSONObject("banner");
		}
		// Runs after bannerJson is chosen, so a null config, or one without a "banner" object,
		// gives four default-constructed details.
		parseAll();
	}

	@NonNull
	public RefGenericConfigAdNetworksDetails getWvConfig() {
		return wvConfig;
	}

	@NonNull
	public RefStringConfigAdNetworksDetails getCidConfig() {
		return cidConfig;
	}

	@NonNull
	public RefStringConfigAdNetworksDetails getTagConfig() {
		return tagConfig;
	}

	@NonNull
	public RefGenericConfigAdNetworksDetails getUrlsConfig() {
		return urlsConfig;
	}

	/**
	 * Each parse method reads bannerJson and overwrites one field, so calling parseAll again after
	 * replacing bannerJson reparses all four.
	 */
	public final void parseAll() {
		parseWv();
		parseCid();
		parseTag();
		parseUrls();
	}

	public final void parseWv() {
		// optJSONObject returns null both when "wv" is absent and when it holds a non-object value
		// such as a string. In either case the default details are used.
		JSONObject wvJson = bannerJson.optJSONObject("wv");
		if (wvJson == null) {
			wvConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			wvConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

	public final void parseCid() {
		JSONObject cidJson = bannerJson.optJSONObject("cid");
		if (cidJson == null) {
			cidConfig = new RefStringConfigAdNetworksDetails();
		} else {
			cidConfig = gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
		}
	}

	public final void parseTag() {
		JSONObject tagJson = bannerJson.optJSONObject("tag");
		if (tagJson == null) {
			tagConfig = new RefStringConfigAdNetworksDetails();
		} else {
			tagConfig = gson.fromJson(tagJson.toString(), RefStringConfigAdNetworksDetails.class);
		}
	}

	public final void parseUrls() {
		JSONObject urlsJson = bannerJson.optJSONObject("urls");
		if (urlsJson == null) {
			urlsConfig = new RefGenericConfigAdNetworksDetails();
		} else {
			urlsConfig = gson.fromJson(urlsJson.toString(), RefGenericConfigAdNetworksDetails.class);
		}
	}

}
