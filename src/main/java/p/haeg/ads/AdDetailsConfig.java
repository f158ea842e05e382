/*
 * Reads a per-format block from a config JSON and turns its "wv", "adv" and "urls" objects into
 * RefGenericConfigAdNetworksDetails through Gson. The constructor selects the block and then calls
 * loadAll, so all three fields are set by the end of construction. A missing or non-object section
 * yields a default-constructed instance rather than null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdDetailsConfig {

    /**
     * Starts empty so the loaders can still call optJSONObject when the input JSON is null or
     * lacks the format key.
     */
    public JSONObject json = new JSONObject();
    public final Gson gson = new GsonBuilder().create();
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefGenericConfigAdNetworksDetails advConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;

    public AdDetailsConfig(@Nullable JSONObject json, String adFormat) {
        if (json != null && json.optJSONObject(adFormat) != null) {
            // A non-object value under the key also keeps the empty JSON object.
            this.json = json.optJSONObject(adFormat);
        }

        loadAll();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getAdvConfig() {
        return advConfig;
    }

    /**
     * Each loader reads json again, so calling loadAll after json is replaced re-parses all three
     * sections.
     */
    public final void loadAll() {
        loadWv();
        loadAdv();
        loadUrls();
    }

    public final void loadAdv() {
        JSONObject adv = json.optJSONObject("adv");
        if (adv == null) {
            this.advConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.advConfig = gson.fromJson(adv.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadWv() {
        JSONObject wv = json.optJSONObject("wv");
        if (wv == null) {
            this.wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.wvConfig = gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadUrls() {
        JSONObject urls = json.optJSONObject("urls");
        if (urls == null) {
            this.urlsConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.urlsConfig = gson.fromJson(urls.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }


}
