/*
 * Holds the cache file name, the download request and the preference keys for the last caching
 * time and for existence.
 */
package p.haeg.ads

class ConfigServiceParams(
    val fileNameToCache: String,
    val configEndPoint: RetryableRequest<Any>,
    val lastCachingTimePrefKey: String,
    val existencePrefKey: String
)
