/*
 * Extends BaseConfig, whose init fills the player config first, by parsing the "interstitial"
 * section into web-view and max ad-view details with Gson. Both fields start as default details,
 * so a null JSON or a missing section leaves them at their defaults.
 */
package p.haeg.ads

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

class InterstitialAdConfig2(jsonObj: JSONObject?) : BaseConfig(jsonObj) {

    var webViewConfig = RefGenericConfigAdNetworksDetails()
        private set
    var maxAdViewConfig = RefGenericConfigAdNetworksDetails()
        private set

    init {
        // Each parse replaces its field outright, so calling a parse method again overwrites the
        // earlier values.
        jsonObj?.optJSONObject("interstitial")?.let { adConfig ->
            parseMaxAdViewConfig(adConfig)
            parseWebViewConfig(adConfig)
        }
    }

    fun parseWebViewConfig(adConfig: JSONObject) {
        val wvJson = adConfig.optJSONObject("wv")
        // An absent "wv" object hands Gson an empty object, which gives default details.
        webViewConfig = GsonBuilder().create()
            .fromJson(wvJson?.toString() ?: "{}", RefGenericConfigAdNetworksDetails::class.java)
    }

    fun parseMaxAdViewConfig(adConfig: JSONObject) {
        val maxAdViewJson = adConfig.optJSONObject("max_adview")
        // The "max_adview" key falls back to an empty object in the same way as "wv".
        maxAdViewConfig = GsonBuilder().create()
            .fromJson(maxAdViewJson?.toString() ?: "{}", RefGenericConfigAdNetworksDetails::class.java)
    }
}
