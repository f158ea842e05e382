/*
 * Parses one ad network's configuration section into four detail objects: cid and tag as string
 * details, urls and wv as generic details, each deserialized with Gson. A section that is absent
 * gets a default-constructed instance instead, so none of the four fields is left null after
 * construction and the getters can promise non-null results. The constructor selects the network's
 * sub-object by key and parses it right away.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdNetworkConfigBase {

    public final Gson gson;
    public JSONObject config;

    public RefStringConfigAdNetworksDetails tagConfig;
    public RefStringConfigAdNetworksDetails cidConfig;

    public RefGenericConfigAdNetworksDetails urlsConfig;
    public RefGenericConfigAdNetworksDetails wvConfig;

    /**
     * Null input, a missing key, or a value under the key that is not an object all leave config
     * as the empty object, so parseAll then gives every field its default instance.
     */
    public AdNetworkConfigBase(@Nullable JSONObject jsonObject, String key) {
        this.gson = new GsonBuilder().create();
        this.config = new JSONObject();
        if (jsonObject != null && jsonObject.optJSONObject(key) != null) {
            this.config = jsonObject.optJSONObject(key);
        }
        parseAll();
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

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    /**
     * Each parse method reads config as it stands, so assigning a new config and calling parseAll
     * again replaces all four sections. The order of the calls does not matter, because each one
     * writes only its own field.
     */
    public final void parseAll() {
        parseCid();
        parseTag();
        parseUrls();
        parseWv();
    }

    public final void parseTag() {
        // For a config of {"tag":{...}}, only tagConfig goes through Gson; cid, urls and wv each
        // get a fresh default. A tag value that is a string or an array counts as absent, since
        // optJSONObject returns null for it.
        JSONObject tagConfigJson = config.optJSONObject("tag");
        if (tagConfigJson == null) {
            tagConfig = new RefStringConfigAdNetworksDetails();
        } else {
            tagConfig = gson.fromJson(tagConfigJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseCid() {
        JSONObject cidConfigJson = config.optJSONObject("cid");
        if (cidConfigJson == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
        } else {
            cidConfig = gson.fromJson(cidConfigJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseUrls() {
        JSONObject urlsJson = config.optJSONObject("urls");
        if (urlsJson == null) {
            urlsConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            urlsConfig = gson.fromJson(urlsJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseWv() {
        JSONObject wvJson = config.optJSONObject("wv");
        if (wvJson == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            wvConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
