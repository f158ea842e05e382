/*
 * Selects one SDK's section of a configuration JSON and turns its "tag" and "wv" sub-objects into
 * typed config models with Gson. When a sub-object is absent, an empty model is built instead, so
 * both getters have a value once construction ends. The constructor runs init, which loads the tag
 * config first and the wv config second.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdConfigHolder2 {

    public final Gson gson = new GsonBuilder().create();
    /**
     * Starts as an empty object so the loaders still work when the input or the keyed section is
     * missing.
     */
    public JSONObject json = new JSONObject();

    public RefJsonConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;


    public AdConfigHolder2(@Nullable JSONObject json, @NonNull String sdkKey) {
        // The section is used only when it is a JSON object; a missing key, a non-object value or
        // a null input leaves json empty, and both configs then come out as default instances.
        if (json != null && json.optJSONObject(sdkKey) != null) {
            this.json = json.optJSONObject(sdkKey);
        }
        // init runs inside the constructor, and loadWvConfig is overridable, so a subclass
        // override runs before that subclass's own field initializers.
        init();
    }

    public void init() {
        loadTagConfig();
        loadWvConfig();
    }

    @Nullable
    public RefJsonConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public void loadWvConfig() {
        JSONObject wvJson = json.optJSONObject("wv");
        if (wvJson == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.wvConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public final void loadTagConfig() {
        JSONObject tagJson = json.optJSONObject("tag");
        if (tagJson == null) {
            tagConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            this.tagConfig = gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
