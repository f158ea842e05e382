/*
 * Reads the "rewardedinterstitial" section of a network's JSON config and parses its "tag" and
 * "obj" objects with Gson into two detail models. The constructor calls loadConfigs, which runs
 * the base load first and then both parsers. A missing object leaves a default-built model in its
 * place.
 */
package p.haeg.ads

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

open class RewardedInterstitialConfig(adMobObj: JSONObject?, reflectionId: AdObjectType) :
    AdNetworkConfig4(reflectionId) {

    lateinit var genericDetails2: RefGenericConfigAdNetworksDetails

    init {
        // If the section is absent, configJson keeps whatever value it already had.
        if (adMobObj != null && adMobObj.optJSONObject("rewardedinterstitial") != null) {
            configJson = adMobObj.optJSONObject("rewardedinterstitial")
        }
        loadConfigs()
    }

    final override fun loadConfigs() {
        super.loadConfigs()
        loadTagDetails()
        loadGenericDetails()
    }

    fun loadTagDetails() {
        val tagJson: JSONObject? = configJson.optJSONObject("tag")

        jsonDetails = if (tagJson == null) {
            null
        } else {
            // Both a missing "tag" object and a null from Gson end in a default-built object, so
            // jsonDetails is never null after this.
            gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
    }

    fun loadGenericDetails() {
        val objJson: JSONObject? = configJson.optJSONObject("obj")

        genericDetails2 = if (objJson == null) {
            null
        } else {
            gson.fromJson(objJson.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
