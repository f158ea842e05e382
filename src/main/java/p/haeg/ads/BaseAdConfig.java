/*
 * Picks the sub-object under the given key from a configuration JSON, falling back to an empty
 * object, and parses its "raw" section into details with Gson during construction. load runs from
 * the constructor, so a subclass override runs before that subclass's own field initializers.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class BaseAdConfig extends BaseConfig {

    public final Gson gson = new GsonBuilder().create();
    public JSONObject config = new JSONObject();
    public RefStringConfigAdNetworksDetails details;

    public BaseAdConfig(@NonNull String key, @Nullable JSONObject configObject) {
        super(configObject);
        if (configObject != null && configObject.optJSONObject(key) != null) {
            config = configObject.optJSONObject(key);
        }
        load();
    }

    public void load() {
        parseDetails();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getDetails() {
        return details;
    }


    public final void parseDetails() {
        JSONObject details = config.optJSONObject("raw");
        if (details != null) {

            // The section is serialized back to a string for Gson to bind.
            this.details = gson.fromJson(details.toString(), RefStringConfigAdNetworksDetails.class);
        } else {

            // A missing "raw" section yields a default instance, so getDetails does not return
            // null after construction.
            this.details = new RefStringConfigAdNetworksDetails();
        }
    }
}
