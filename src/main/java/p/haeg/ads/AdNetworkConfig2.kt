package p.haeg.ads

import com.mibefen.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * Holds the parsed parser settings for one ad format, read from the object under the adFormat key.
 */
open class AdNetworkConfig2 internal constructor(jsonObject: JSONObject?, adFormat: String) :
    BaseConfig(jsonObject) {

    val gson: Gson = GsonBuilder().create()

    // all the parse functions use this as a base config to get their data
    var adConfig = JSONObject()
    // the wv config holds the settings for the Webview metadata parser
    var webViewConfig = RefGenericConfigAdNetworksDetails()
    // the cid config holds the settings for the cid metadata parser
    var cidConfig = RefJsonConfigAdNetworksDetails()
    // this config holds the settings for the Object metadata parser
    var objectConfig = RefGenericConfigAdNetworksDetails()
    // this config holds the settings for the Dynamic Metadata Poller metadata parser
    var dynamicPollerConfig = RefDynamicPollerConfigAdNetworksDetails()

    init {

        // A missing or non-object entry for the format leaves adConfig empty, so every parser
        // keeps its default.
        val adConfig = jsonObject?.optJSONObject(adFormat)
        if (adConfig != null) {
            this.adConfig = adConfig
            // When the format entry is present the configs are parsed twice, here and again below;
            // the second pass gives the same result.
            reloadConfigs()
        }
        // Also runs when the format entry is absent, so subclasses reloading later see the same
        // defaults.
        reloadConfigs()
    }

    /**
     * Each parser only replaces its config when its key holds an object, so a reload never resets
     * a config to its default.
     */
    fun reloadConfigs() {
        parseWebViewConfig()
        parseCidConfig()
        parseObjectConfig()
        parseDynamicPollerConfig()
    }

    private fun parseWebViewConfig() {
        val wv = this.adConfig.optJSONObject("wv")
        if (wv != null) {
            // Goes through a JSON string so Gson can map the org.json object onto the model class.
            webViewConfig =
                gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    private fun parseCidConfig() {
        val cid = this.adConfig.optJSONObject("cid")
        if (cid != null) {
            cidConfig = gson.fromJson(cid.toString(), RefJsonConfigAdNetworksDetails::class.java)
        }
    }

    private fun parseObjectConfig() {
        val obj = this.adConfig.optJSONObject("obj")
        if (obj != null) {
            objectConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    private fun parseDynamicPollerConfig() {
        val dpc = this.adConfig.optJSONObject("dpc")
        if (dpc != null) {
            dynamicPollerConfig =
                gson.fromJson(dpc.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        }
    }
}
