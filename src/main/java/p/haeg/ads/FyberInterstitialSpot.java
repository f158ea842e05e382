/*
 * Parses one named section of a spots JSON object into Gson-mapped config details, with one field
 * per key. The constructor picks the section named by spotConfigName and falls back to an empty
 * object; loadConfigs then runs each parse method in turn. Each parse method reads its key with
 * optJSONObject. It either maps the value through Gson or stores a fresh default instance, so
 * after construction every field holds an object and every getter returns it.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class FyberInterstitialSpot extends BaseConfig {

    /**
     * Assigned before loadConfigs runs in the constructor, because every parse method needs it.
     */
    public final Gson gson;
    /**
     * Holds the chosen section. It stays an empty object when spots is null or has no object under
     * spotConfigName.
     */
    public JSONObject configJson;
    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefStringConfigAdNetworksDetails unitTypeConfig;
    public RefStringConfigAdNetworksDetails adTypeConfig;
    public RefStringConfigAdNetworksDetails unitIdConfig;
    public RefStringConfigAdNetworksDetails fsConfig;
    public RefStringConfigAdNetworksDetails tagHtmlConfig;
    public RefStringConfigAdNetworksDetails tagHtmlViewConfig;
    public RefStringConfigAdNetworksDetails tagVastConfig;
    public RefStringConfigAdNetworksDetails tagVastEsConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails resIdConfig;

    public FyberInterstitialSpot(@Nullable JSONObject spots, String spotConfigName) {
        super(spots);
        this.gson = new GsonBuilder().create();
        this.configJson = new JSONObject();
        // optJSONObject returns null both for a missing key and for a value that is not an object,
        // so either case keeps the empty default. Example: with spots {"interstitial":{"wv":{}}}
        // and spotConfigName "interstitial", wvConfig is mapped from that empty wv object and
        // every other field gets a default instance.
        if (spots != null && spots.optJSONObject(spotConfigName) != null) {
            this.configJson = spots.optJSONObject(spotConfigName);
        }
        // loadConfigs is called from the constructor, so an override in a subclass runs before
        // that subclass's own field initializers have run.
        loadConfigs();
    }

    /**
     * Each parse method is independent and overwrites only its own field, so calling this again
     * re-reads configJson after it has been replaced.
     */
    public void loadConfigs() {
        parseWvConfig();
        parseUnitTypeConfig();
        parseAdTypeConfig();
        parseUnitIdConfig();
        parseFsConfig();
        parseTagHtmlConfig();
        parseTagHtmlViewConfig();
        parseTagVastConfig();
        parseTagVastEsConfig();
        parseCidConfig();
        parseResIdConfig();
    }


    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getUnitTypeConfig() {
        return unitTypeConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getAdTypeConfig() {
        return adTypeConfig;
    }

    @Nullable
    public RefStringConfigAdNetworksDetails getFsConfig() {
        return fsConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getUnitIdConfig() {
        return unitIdConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagHtmlConfig() {
        return tagHtmlConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagVastConfig() {
        return tagVastConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagVastEsConfig() {
        return tagVastEsConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getResIdConfig() {
        return resIdConfig;
    }

    /**
     * The org.json object is turned into a string and handed to Gson, which maps it onto the
     * detail class. A value whose JSON types do not fit the class's fields makes Gson throw, and
     * the exception propagates out of the constructor.
     */
    public final void parseWvConfig() {
        JSONObject wvObj = configJson.optJSONObject("wv");
        if (wvObj == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        wvConfig = gson.fromJson(wvObj.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * The remaining parse methods follow the same pattern, each with its own key: a default
     * instance when the key is absent, otherwise a Gson mapping.
     */
    public final void parseUnitTypeConfig() {
        JSONObject unitTypeObj = configJson.optJSONObject("unitType");
        if (unitTypeObj == null) {
            unitTypeConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        unitTypeConfig = gson.fromJson(unitTypeObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseAdTypeConfig() {
        JSONObject adTypeObj = configJson.optJSONObject("adType");
        if (adTypeObj == null) {
            adTypeConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        adTypeConfig = gson.fromJson(adTypeObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseFsConfig() {
        JSONObject fsObj = configJson.optJSONObject("fs");
        if (fsObj == null) {
            fsConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        fsConfig = gson.fromJson(fsObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseUnitIdConfig() {
        JSONObject unitIdObj = configJson.optJSONObject("unitId");
        if (unitIdObj == null) {
            unitIdConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        unitIdConfig = gson.fromJson(unitIdObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTagHtmlConfig() {
        JSONObject mraidObj = configJson.optJSONObject("tagHtml");
        if (mraidObj == null) {
            tagHtmlConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        tagHtmlConfig = gson.fromJson(mraidObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTagHtmlViewConfig() {
        JSONObject mraidObj = configJson.optJSONObject("tagHtmlView");
        if (mraidObj == null) {
            tagHtmlViewConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        tagHtmlViewConfig = gson.fromJson(mraidObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTagVastConfig() {
        JSONObject tagObj = configJson.optJSONObject("tagVast");
        if (tagObj == null) {
            tagVastConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        tagVastConfig = gson.fromJson(tagObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTagVastEsConfig() {
        JSONObject vastObj = configJson.optJSONObject("tagVastEs");
        if (vastObj == null) {
            tagVastEsConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        tagVastEsConfig = gson.fromJson(vastObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseCidConfig() {
        JSONObject cidObj = configJson.optJSONObject("cid");
        if (cidObj == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        cidConfig = gson.fromJson(cidObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseResIdConfig() {
        JSONObject ridObj = configJson.optJSONObject("resId");
        if (ridObj == null) {
            resIdConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        resIdConfig = gson.fromJson(ridObj.toString(), RefStringConfigAdNetworksDetails.class);
    }

}
