/*
 * Parses Vungle banner settings into five RefGenericConfigAdNetworksDetails objects, one for each
 * key of the config JSON. The constructor narrows configJson to its "banner" object when present,
 * then loadConfigs runs the parent's loading followed by each parse method. Each parse method
 * reads one key with optJSONObject and builds the details with Gson, or an empty details object
 * when the key is missing, so each getter returns non-null once loadConfigs has run.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class VungleBannerConfig extends AdNetworkConfig4 {

    public RefGenericConfigAdNetworksDetails advConfig;
    public RefGenericConfigAdNetworksDetails advVgConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public RefGenericConfigAdNetworksDetails maxAdviewConfig;
    public RefGenericConfigAdNetworksDetails vbvConfig;


    public VungleBannerConfig(@Nullable JSONObject configJson) {
        super(AdObjectType.VUNGLE_BANNER_CID);
        // When the input lacks a "banner" object, configJson keeps the value set by the
        // superclass, and the parse methods read from that.
        if (configJson != null && configJson.optJSONObject("banner") != null) {
            this.configJson = configJson.optJSONObject("banner");
        };
        // Runs after configJson is narrowed, so the parse methods see the banner object.
        loadConfigs();
    }

    @Override
    public void loadConfigs() {
        // Parent loading runs first; the five parses may run in any order since each writes only
        // its own field.
        super.loadConfigs();
        parseAdvVg();
        parseAdv();
        parseUrls();
        parseMaxAdview();
        parseVbv();
    }

    public final void parseVbv() {
        JSONObject vbv = configJson.optJSONObject("vbv");
        if (vbv == null) {
            vbvConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        // The sub-object is turned back into a string for Gson, which maps it onto the details
        // class and ignores keys with no matching field.
        vbvConfig = gson.fromJson(vbv.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * Unlike the other parse methods, parseUrls is not final, so a subclass may override it.
     */
    public void parseUrls() {
        JSONObject urls = configJson.optJSONObject("urls");
        if (urls == null) {
            urlsConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        urlsConfig = gson.fromJson(urls.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseAdvVg() {
        JSONObject advVg = configJson.optJSONObject("adv_vg");
        if (advVg == null) {
            advVgConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        advVgConfig = gson.fromJson(advVg.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseAdv() {
        JSONObject adv = configJson.optJSONObject("adv");
        if (adv == null) {
            advConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        advConfig = gson.fromJson(adv.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseMaxAdview() {
        // Reads the "max_adview" key; the local name adv has no link to parseAdv.
        JSONObject adv = configJson.optJSONObject("max_adview");
        if (adv == null) {
            maxAdviewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        maxAdviewConfig = gson.fromJson(adv.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getAdvConfig() {
        return advConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getAdvVgConfig() {
        return advVgConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getUrlsConfig() {
        return urlsConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMaxAdviewConfig() {
        return maxAdviewConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getVbvConfig() {
        return vbvConfig;
    }

}
