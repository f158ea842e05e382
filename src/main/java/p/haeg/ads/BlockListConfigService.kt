/*
 * Caches a domain block list as JSON. The base ConfigService downloads it, this class accepts any
 * text that parses as a JSON object, and loadFromFile reads the cached file back into the full
 * config and its "domains" and "clkDomains" sections. Freshness compares the time stored under
 * "bl_last_update" with a one-hour window. The "client_active" and "client_last_key" preferences
 * are updated when a config is accepted or lost.
 */
package p.haeg.ads

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class BlockListConfigService : ConfigService(
    ConfigServiceParams(
        "bl_ge.txt",
        ConfigRequest(
            AdRequestData(false),
            Any::class.java,
            null
        ),
        "bl_last_update",
        "ge_bl_exist"
    )
), JsonProvider {

    private var configJson: JSONObject = JSONObject()
    var domainsJson: JSONObject = JSONObject()
        private set
    var clkDomainsJson: JSONObject = JSONObject()
        private set

    override fun loadFromFile() {
        val rawData: String = LocalStorage.getExisting().readFile("bl_ge.txt")
        // An empty file leaves the previously parsed objects as they were, while malformed text
        // makes the JSONObject constructor throw JSONException to the caller.
        if (rawData.isEmpty()) return

        configJson = JSONObject(rawData)
        clkDomainsJson = optJsonObject(configJson, "clkDomains")
        domainsJson = optJsonObject(configJson, "domains")
    }

    override fun decodeRawData(rawData: String): String = rawData

    override fun hasCachedData(): Boolean {
        // && binds tighter than ||, so a non-empty domains object is enough on its own, while
        // click domains count only together with a non-empty config.
        return configJson.length() > 0 && clkDomainsJson.length() > 0 || domainsJson.length() > 0
    }

    override fun isValidData(decodedData: String) = try {
        JSONObject(decodedData)
        true
    } catch (e: JSONException) {
        false
    }

    @Synchronized
    override fun onConfigApplied() {
        downloadedFlag.set(false)
    }

    override val isCacheFresh: Boolean
        get() {
            val lastCachedTimeMs =
                LocalStorage.getExisting().getLong("bl_last_update", 0L)
            // A missing key reads as 0, so the difference is the whole current time and the cache
            // counts as stale; a write 30 minutes ago gives 1,800,000 < 3,600,000, which is fresh.
            return System.currentTimeMillis() - lastCachedTimeMs < duration()
        }

    override fun clearConfigState() {
        LocalStorage.getExisting().putBoolean("ge_bl_exist", false)
        LocalStorage.getExisting().putBoolean("client_active", false)
        LocalStorage.getExisting().putString("client_last_key", SdkConstants.getAppConfig()?.clientKey)
    }

    override fun markConfigActive() {
        LocalStorage.getExisting().putBoolean("client_active", true)
        LocalStorage.getExisting().remove("client_last_key")
    }

    override fun getJson(): JSONObject {
        return configJson
    }

    /**
     * Starts true; onConfigApplied sets it back to false after each downloaded config is applied.
     */
    val downloadedFlag = AtomicBoolean(true)

    override fun isEnabled(): Boolean = true

    override fun duration(): Long = TimeUnit.HOURS.toMillis(1)

    /**
     * Returns an empty object when the key is absent, or reports the error and returns an empty
     * object when the value is not an object, so callers never get null.
     */
    @Synchronized
    private fun optJsonObject(jsonObj: JSONObject, jsonKey: String): JSONObject {
        return try {
            if (jsonObj.has(jsonKey)) {
                jsonObj.getJSONObject(jsonKey)
            } else {
                JSONObject()
            }
        } catch (e: JSONException) {
            ErrorReporter.INSTANCE.report(e, "saved_exception", ErrorCategory.SDK_EXCEPTION, "exception", null)
            Logger2.logException(e)
            JSONObject()
        }
    }

    override fun release() = Unit
}
