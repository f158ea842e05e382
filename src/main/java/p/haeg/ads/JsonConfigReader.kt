package p.haeg.ads

import org.json.JSONArray
import org.json.JSONObject

/**
 * Thread - safe...
 */
class JsonConfigReader(val baseJsonConfig: JsonProvider) {

    /**
     * get int value of the sdk configuration
     *
     * @param key
     * @param fallback
     * @return int
     */
    @Synchronized
    fun getInt(key: String?, fallback: Int): Int {
        // optInt also converts numeric strings, so "5" gives 5. A missing or non-numeric value
        // gives the fallback.
        return getRootJson().optInt(key, fallback)
    }

    /**
     * get long value of the sdk configuration
     *
     * @param key
     * @param fallback
     * @return long
     */
    @Synchronized
    fun getLong(key: String?, fallback: Long): Long {
        return getRootJson().optLong(key, fallback)
    }

    /**
     * get long value of the sdk configuration
     *
     * @param key
     * @return long
     */
    @Synchronized
    fun getLongOrZero(key: String?): Long {
        return getRootJson().optLong(key, 0)
    }

    /**
     * get double value of the sdk configuration
     *
     * @param key
     * @return double
     */
    @Synchronized
    fun getDouble(key: String?): Double {
        return getRootJson().optDouble(key, 0.0)
    }

    /**
     * get string value of the sdk configuration
     *
     * @param key
     * @param fallback
     * @return string
     */
    @Synchronized
    fun getString(key: String?, fallback: String): String? {
        // A JSON null value comes back as the fallback, just as a missing key does.
        return getRootJson().optString(key, fallback)
    }

    /**
     * get string value of the sdk configuration
     *
     * @param key
     * @return string
     */
    @Synchronized
    fun getStringOrEmpty(key: String?): String {
        return getRootJson().optString(key, "")
    }

    /**
     * get JSONObject value of the sdk configuration
     *
     * @param key
     * @return JSONObject
     */
    @Synchronized
    fun getJsonObject(key: String?): JSONObject {
        val jsonObject = getRootJson().optJSONObject(key)
        // A missing or non-object value gives a new empty object, never null. Changes to it are
        // not stored in the configuration.
        return jsonObject ?: JSONObject()
    }

    /**
     * get JSONArray value of the sdk configuration
     *
     * @param key
     * @return JSONArray
     */
    @Synchronized
    fun getJsonArray(key: String?): JSONArray {
        val jsonArray = getRootJson().optJSONArray(key)
        // A missing or non-array value gives a new empty array, never null.
        return jsonArray ?: JSONArray()
    }

    /**
     * Every getter calls this on each read, so a changed source is seen at once. The lock covers
     * only this call, not later use of the returned object.
     */
    @Synchronized
    fun getRootJson(): JSONObject = baseJsonConfig.getJson()
}
