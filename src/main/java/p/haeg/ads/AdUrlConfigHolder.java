/*
 * Selects one keyed section of a configuration JSON and parses its "wv", "urls" and "data"
 * sub-objects into config models with Gson, creating default instances for any that are missing.
 * init is final and runs from the constructor in the order wv, data, urls. urlsConfig has no
 * getter here and is reached through its public field.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdUrlConfigHolder {

    public final Gson gson = new GsonBuilder().create();
    /**
     * Empty by default so every loader can run even when no section was found.
     */
    public JSONObject json = new JSONObject();

    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;

    public AdUrlConfigHolder(@Nullable JSONObject json, String key) {
        // A null input, a missing key or a non-object value keeps the empty json, giving three
        // default configs.
        if (json != null && json.optJSONObject(key) != null) {
            this.json = json.optJSONObject(key);
        }
        init();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    /**
     * Final, so subclasses can't change the load order; each loader reads only json.
     */
    public final void init() {
        loadWvConfig();
        loadDataConfig();
        loadUrlsConfig();
    }

    public final void loadWvConfig() {
        JSONObject wvJson = json.optJSONObject("wv");
        if (wvJson == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            // The org.json object is written out as text and parsed by Gson into the model class;
            // text whose shape doesn't fit the model makes gson.fromJson throw.
            this.wvConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadUrlsConfig() {
        JSONObject urlsJson = json.optJSONObject("urls");
        if (urlsJson == null) {
            urlsConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.urlsConfig = gson.fromJson(urlsJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadDataConfig() {
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            this.dataConfig = gson.fromJson(dataJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
