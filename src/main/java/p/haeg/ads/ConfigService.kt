/*
 * Runs a fetch-or-load cycle for a cached remote config. load() downloads when no config is marked
 * as existing, a forced refresh is set, or the cache is stale; otherwise it reads the cached file,
 * but only when nothing is held in memory. Downloaded text passes through decodeRawData and
 * isValidData before it is written to storage, and then loadFromFile and onConfigApplied run in
 * that order. Subclasses supply the decoding, validation, parsing and preference bookkeeping.
 */
package p.haeg.ads

import java.io.UnsupportedEncodingException
import org.json.JSONException

abstract class ConfigService(private val configServiceParams: ConfigServiceParams) : AhService {
    override suspend fun load() {
        if (shouldFetch()) {
            try {
                createResponseFlow(
                    configServiceParams.configEndPoint
                ).collect { result ->
                    val rawData = result.rawResponse
                    if (rawData != null) {
                        saveConfig(rawData)
                    } else {
                        // A null raw response is turned into an exception, so it takes the same
                        // handling path as a network failure.
                        throw Exception("Was not able to download " + this::class.java.simpleName + " correctly")
                    }
                }
            } catch (ex: Exception) {
                Logger2.logException(ex)
                // A failed download is tolerated when an older cached config exists; only when
                // there is none is the state cleared and the error rethrown.
                if (!isConfigExisting) {
                    clearConfigState()
                    throw ex
                }
            }
        } else if (!hasCachedData()) {
            try {
                loadFromFile()
            } catch (loadEx: Exception) {
                Logger2.logError(
                    "was not able to load config [" + this::class.java.simpleName + "] from file, can not continue working",
                    true
                )
                clearConfigState()
                throw loadEx
            }
        }
    }

    abstract fun loadFromFile()

    abstract fun decodeRawData(rawData: String): String

    abstract fun hasCachedData(): Boolean

    abstract val isCacheFresh: Boolean

    abstract fun isValidData(decodedData: String): Boolean

    protected abstract fun onConfigApplied()

    protected abstract fun markConfigActive()

    protected abstract fun clearConfigState()

    val isConfigExisting: Boolean
        get() = LocalStorage.getExisting().getBoolean(configServiceParams.existencePrefKey, false)

    private fun saveConfig(rawData: String) {
        cacheConfigData(rawData)
        // Runs even when cacheConfigData rejected the data, so it then re-reads the file already
        // cached under the same name.
        loadFromFile()
        onConfigApplied()
    }

    private fun cacheConfigData(rawData: String) {
        if (rawData.isEmpty()) return
        try {
            val decoded = decodeRawData(rawData)
            if (decoded.isNotEmpty() && isValidData(decoded)) {
                LocalStorage.getExisting()
                    .markFileVerified(
                        configServiceParams.fileNameToCache,
                        decoded,
                        configServiceParams.existencePrefKey,
                        configServiceParams.lastCachingTimePrefKey
                    )
                markConfigActive()
            }
        } catch (e: JSONException) {
            Logger2.logException(e)
        } catch (e: UnsupportedEncodingException) {
            // An encoding failure removes the existence and timestamp keys, so the next load()
            // sees no config and fetches again.
            LocalStorage.getExisting().remove(configServiceParams.existencePrefKey)
            LocalStorage.getExisting().remove(configServiceParams.lastCachingTimePrefKey)
            Logger2.logException(e)
        }
    }

    private fun shouldFetch(): Boolean {
        return !this.isConfigExisting ||
                SdkConstants.getAppConfig()?.isForceRefresh ?: false ||
                !this.isCacheFresh
    }
}
