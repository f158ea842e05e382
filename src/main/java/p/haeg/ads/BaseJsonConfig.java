/*
 * Picks the JSON object stored under a given key in the adapters configuration and maps its "raw"
 * and "core" sections into details objects with Gson. The constructor runs parseConfig once, so
 * both getters return a non-null value after construction. A missing, null or non-object section
 * yields a new empty details object instead.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class BaseJsonConfig extends BaseConfig {


    public final Gson gson = new GsonBuilder().create();

    public JSONObject json = new JSONObject();

    public RefJsonConfigAdNetworksDetails rawConfig;

    public RefJsonConfigAdNetworksDetails coreConfig;

    public BaseJsonConfig(@Nullable JSONObject adapters, String key) {
        super(adapters);
        if (adapters != null && adapters.has(key)) {
            // If the value under key is not an object, json stays an empty JSONObject.
            JSONObject value = adapters.optJSONObject(key);
            if (value != null) {
                json = value;
            }
        }
        // Runs after json has been chosen; a subclass that overrides parseConfig has its override
        // called here, before the subclass's own field initialisers run.
        parseConfig();
    }

    public void parseConfig() {
        parseRawConfig();
        parseCoreConfig();
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getCoreConfig() {
        return coreConfig;
    }

    public final void parseRawConfig() {
        JSONObject rawJson = json.optJSONObject("raw");
        if (rawJson == null) {
            rawConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            // The org.json object is turned back into text for Gson to map; a type mismatch makes
            // Gson throw, and that exception leaves the constructor.
            rawConfig = gson.fromJson(rawJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parseCoreConfig() {
        JSONObject coreJson = json.optJSONObject("core");
        if (coreJson == null) {
            coreConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            coreConfig = gson.fromJson(coreJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
