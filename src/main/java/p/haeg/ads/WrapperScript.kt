/*
 * Keeps the wrapper.js script for ConfigService, whose fetch and storage handling is driven by the
 * file name and storage keys passed in here. loadFromFile reads the stored script into memory, and
 * getScript returns it. The enabled flag is atomic and is cleared by release.
 */
package p.haeg.ads

import java.util.concurrent.atomic.AtomicBoolean

class WrapperScript : ConfigService(
    ConfigServiceParams(
        "wrapper.js",
        SdkScriptRequest(AdRequestData(false), Any::class.java, null),
        "sdk_w_last_update",
        "ge_sdk_w_exist"
    )
) {

    private var wrapperScript: String? = null
    private val enabled = AtomicBoolean(true)

    fun getScript() = wrapperScript

    override fun duration() = 0L
    override fun isEnabled() = enabled.get()
    override fun release() = enabled.set(false)
    override val isCacheFresh: Boolean get() {
        val lastUpdate = LocalStorage.getExisting().getLong("sdk_w_last_update", 0L)
        // The cache counts as fresh while less than w_delay_time milliseconds (three days by
        // default) have passed since sdk_w_last_update. A missing timestamp reads as 0, which
        // makes the cache stale.
        val delay = ServiceLocator.jsonRegistry.getLong("w_delay_time", 3 * 24 * 60 * 60 * 1000L)
        return System.currentTimeMillis() - lastUpdate < delay
    }

    override fun loadFromFile() {
        wrapperScript = LocalStorage.getExisting().readFile("wrapper.js")
    }

    override fun hasCachedData(): Boolean = !wrapperScript.isNullOrEmpty()
    override fun decodeRawData(rawData: String): String = rawData
    override fun isValidData(decodedData: String): Boolean = true
    override fun onConfigApplied() = Unit
    override fun clearConfigState() = Unit
    override fun markConfigActive() = Unit
}
