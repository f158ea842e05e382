/*
 * Holds the SDK-wide JSON config behind the ConfigService contract, stored in sdk_c.json with a
 * last-update timestamp and an existence flag. A downloaded payload is unwrapped by decodeRawData,
 * checked by isValidData and kept in the config field, which loadFromFile replaces from disk. The
 * lookup methods read the current config, so before any load they see an empty object and return
 * null or their defaults. Per-SDK and per-mediation sections are keyed by the SDK's lower-case
 * name, and feature flags are read from nested objects under "f".
 */
package p.haeg.ads

import com.mibefen.sdk.engine.AdSdk
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class SdkConfigStore : ConfigService(
    ConfigServiceParams(
        "sdk_c.json",
        ConfigRequest(AdRequestData(false), Any::class.java, null),
        "sdk_c_last_update",
        "ge_sdk_c_exist"
    )
), JsonProvider {

    private var config = JSONObject()
    /**
     * Starts true and is only set false by release(), after which isEnabled reports false.
     */
    private val cacheValid = AtomicBoolean(true)

    override fun isEnabled(): Boolean = cacheValid.get()

    override fun duration(): Long = 0L

    // True while the stored config is younger than the configured refresh delay
    override val isCacheFresh: Boolean get() {
        val lastUpdate = LocalStorage.getExisting().getLong("sdk_c_last_update", 0L)
        // The default delay is 259,200,000 ms, which is 72 hours. With no stored timestamp,
        // lastUpdate is 0, so now minus 0 exceeds the delay and the cache counts as stale.
        val delay = ServiceLocator.genericRegistry.getLong("mobileCngDelay", 259_200_000L)
        val now = System.currentTimeMillis()

        return now - lastUpdate < delay
    }

    override fun release() {
        cacheValid.set(false)
    }

    override fun onConfigApplied() {}
    override fun markConfigActive() {}
    override fun clearConfigState() {}

    /**
     * length() counts top-level keys, so the cache counts as present only with more than 12 of
     * them; an empty or small object does not.
     */
    override fun hasCachedData(): Boolean = config.length() > 12

    override fun getJson(): JSONObject = config

    /**
     * Only checks that the text parses as a JSON object; the parsed result is discarded.
     */
    override fun isValidData(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun loadFromFile() {

        val fileData = LocalStorage.getExisting().readFile("sdk_c.json")

        // An empty file leaves the current config untouched.
        if (fileData.isEmpty()) return

        try {
            config = JSONObject(fileData)
        } catch (e: JSONException) {
            // On a parse failure the old config stays in memory, and the stored existence flag and
            // timestamp are removed.
            LocalStorage.getExisting().remove("ge_sdk_c_exist")
            LocalStorage.getExisting().remove("sdk_c_last_update")
            Logger2.logException(e)
        }
    }

    fun getAdSdkConfig(adSdk: AdSdk): JSONObject? {
        return try {
            // A missing "adSdks" key gives null. If "adSdks" is present but not an object,
            // getJSONObject throws, which is caught and also gives null.
            if (config.has("adSdks")) {
                config.getJSONObject("adSdks").optJSONObject(adSdk.lowerCaseName)
            } else {
                null
            }
        } catch (e: JSONException) {
            Logger2.logException(e)
            null
        }
    }

    fun getMediationConfig(adSdk: AdSdk) : JSONObject? {
        return try {
            if (config.has("mediations")) {
                config.getJSONObject("mediations").optJSONObject(adSdk.lowerCaseName)
            } else {
                null
            }
        } catch (e: JSONException) {
            Logger2.logException(e)
            null
        }
    }

    /**
     * The payload must be a JSON object whose "json" field holds URL-encoded text. That text is
     * decoded as UTF-8 and the SDK version is recorded. A malformed payload makes the JSONObject
     * constructor throw, and an empty "json" field throws a plain Exception.
     */
    override fun decodeRawData(rawData: String): String {

        val companyConfig = JSONObject(rawData)
        val decoded = companyConfig.optString("json", "")

        if (decoded.isNotEmpty()) {
            val result = URLDecoder.decode(decoded, "utf-8")
            LocalStorage.getExisting().putString("sdk_last_version", SdkConstants.SDK_VERSION)
            return result
        } else {
            throw Exception("Can not decode SDKConfig, something is wrong with config [$rawData] or with key [json]")
        }
    }

    /**
     * A missing "f" or "aps" object, or a missing "e" key, gives false.
     */
    fun isApsEnabled(): Boolean {
        return try {
            val fObj = config.optJSONObject("f") ?: return false
            val apsObj = fObj.optJSONObject("aps") ?: return false
            apsObj.optBoolean("e", false)
        } catch (e: JSONException) {
            Logger2.logException(e)
            false
        }
    }

    fun isFcsEnabled(): Boolean {
        return try {
            val fObj = config.optJSONObject("f") ?: return false
            val fcsObj = fObj.optJSONObject("fcs") ?: return false
            fcsObj.optBoolean("e", false)
        } catch (e: JSONException) {
            Logger2.logException(e)
            false
        }
    }

    /**
     * 15 is returned when "f", "fcs" or "mt" is missing.
     */
    fun getFcsMaxTime(): Long {
        return try {
            val fObj = config.optJSONObject("f") ?: return 15L
            val fcsObj = fObj.optJSONObject("fcs") ?: return 15L
            fcsObj.optLong("mt", 15L)
        } catch (e: JSONException) {
            Logger2.logException(e)
            15L
        }
    }

    fun isAnalyticsEnabled(): Boolean {
        return try {
            val fObj = config.optJSONObject("f") ?: return false
            val anaObj = fObj.optJSONObject("ana") ?: return false
            anaObj.optBoolean("e", false)
        } catch (e: JSONException) {
            Logger2.logException(e)
            false
        }
    }

    /**
     * 1000 is returned when "f", "ana" or "mna" is missing.
     */
    fun getAnalyticsMaxNumber(): Int {
        return try {
            val fObj = config.optJSONObject("f") ?: return 1000
            val anaObj = fObj.optJSONObject("ana") ?: return 1000
            anaObj.optInt("mna", 1000)
        } catch (e: JSONException) {
            Logger2.logException(e)
            1000
        }
    }
}
