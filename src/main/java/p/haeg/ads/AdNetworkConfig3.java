/*
 * Turns the "banner" section of an ad network JSON config into four typed settings objects, one
 * each for the "wv", "tag", "html" and "max_adview" keys. The constructor picks the section and
 * then calls loadConfigs, so every getter has a value as soon as the object exists. A missing or
 * non-object key yields a default-constructed instance instead of null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfig3 {

    /**
     * Shared by all four parsers. Each passes its section as text, since Gson cannot read org.json
     * objects directly.
     */
    public final Gson gson = new GsonBuilder().create();

    /**
     * Starts empty, so with no usable "banner" section every optJSONObject lookup below returns
     * null and the defaults are used.
     */
    public JSONObject bannerJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefJsonConfigAdNetworksDetails tagConfig;
    public RefGenericConfigAdNetworksDetails maxAdViewConfig;
    public RefStringConfigAdNetworksDetails htmlConfig;


    public AdNetworkConfig3(@Nullable JSONObject adNetworkConfig) {
        if (adNetworkConfig != null && adNetworkConfig.optJSONObject("banner") != null) {
            // A non-object "banner" value also keeps the empty banner object.
            bannerJson = adNetworkConfig.optJSONObject("banner");
        }

        loadConfigs();
    }

    public @NonNull RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    public @NonNull RefJsonConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    public @NonNull RefStringConfigAdNetworksDetails getHtmlConfig() {
        return htmlConfig;
    }

    public @NonNull RefGenericConfigAdNetworksDetails getMaxAdViewConfig() {
        return maxAdViewConfig;
    }

    /**
     * The four parse methods are independent of each other and together assign all four fields.
     * Calling this again rebuilds them from bannerJson.
     */
    public final void loadConfigs() {
        parseWvConfig();
        parseTagConfig();
        parseHtmlConfig();
        parseMaxAdViewConfig();
    }

    public final void parseMaxAdViewConfig() {
        JSONObject maxAdViewConfigJson = bannerJson.optJSONObject("max_adview");
        if (maxAdViewConfigJson == null) {
            maxAdViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            // For example, {"banner":{"max_adview":{}}} yields an instance parsed from "{}", while
            // a banner without the key yields new RefGenericConfigAdNetworksDetails().
            maxAdViewConfig = gson.fromJson(maxAdViewConfigJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseWvConfig() {
        JSONObject wvConfigJson = bannerJson.optJSONObject("wv");
        if (wvConfigJson == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        wvConfig = gson.fromJson(wvConfigJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseTagConfig() {
        JSONObject tagConfigJson = bannerJson.optJSONObject("tag");
        if (tagConfigJson == null) {
            tagConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        tagConfig = gson.fromJson(tagConfigJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseHtmlConfig() {
        JSONObject htmlConfigJson = bannerJson.optJSONObject("html");
        if (htmlConfigJson == null) {
            htmlConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        htmlConfig = gson.fromJson(htmlConfigJson.toString(), RefStringConfigAdNetworksDetails.class);
    }



}
