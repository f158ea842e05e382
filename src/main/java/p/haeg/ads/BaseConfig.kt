/*
 * Reads an optional "player" object from the config JSON into playerConfig with Gson. A null JSON
 * or a missing key leaves playerConfig null.
 */
package p.haeg.ads

import com.mibefen.sdk.configuration.model.adnetworks.RefPlayerConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

open class BaseConfig(jsonObject: JSONObject?) {

    var playerConfig: RefPlayerConfigAdNetworksDetails? = null
        private set

    init {
        jsonObject?.optJSONObject("player")?.let {
            playerConfig =
                Gson().fromJson(it.toString(), RefPlayerConfigAdNetworksDetails::class.java)
        }
    }
}
