/*
 * Reads the "data" object under the "native" section of a JSON configuration into a
 * RefJsonConfigAdNetworksDetails using Gson. If configJson is null, or the section or the data
 * object is absent, nativeConfig becomes a default-constructed details object. getNativeConfig
 * therefore returns non-null after construction.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class NativeAdConfig3 {
	public RefJsonConfigAdNetworksDetails nativeConfig;
	public final Gson gson = new GsonBuilder().create();
	public JSONObject nativeJson = new JSONObject();

	public NativeAdConfig3(JSONObject configJson) {
		if (configJson != null && configJson.optJSONObject("native") != null) {
			nativeJson = configJson.optJSONObject("native");
		}

		parseNativeConfig();
	}

	@NonNull
	public RefJsonConfigAdNetworksDetails getNativeConfig() {
		return nativeConfig;
	}

	public final void parseNativeConfig() {
		// The local variable shadows the field: this.nativeJson is the section, and the local
		// holds its "data" child.
		JSONObject nativeJson = this.nativeJson.optJSONObject("data");
		if (nativeJson == null) {
			this.nativeConfig = new RefJsonConfigAdNetworksDetails();
			return;
		}

		this.nativeConfig = gson.fromJson(nativeJson.toString(), RefJsonConfigAdNetworksDetails.class);
	}
}
