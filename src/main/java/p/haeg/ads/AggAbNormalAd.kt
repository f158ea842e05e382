package p.haeg.ads

/**
 * One aggregated record of abnormal ads. Until filled in, adType, adFailures and adFailureCount hold -1, and
 * numberOfAds and lastSeen hold zero.
 */
data class AggAbNormalAdStats(
    /**
     * AdObject global id.
     */
    var globalUuid: String = "",

    /**
     * Mediation creative id.
     */
    var cid: String = "",

    /**
     * Mediation unit id.
     */
    var uid: String = "",

    /**
     * Mediation ad type, from enum @banner, interstitial, rewarded
     */
    var adType: Int = -1,

    /**
     * Binary representation of errors in SDK. For the different errors we do bitwise OR with
     * the mapped integer of each error.
     */
    var adFailures: Int = -1,

    /**
     * Count of failures reported for single ad
     */
    var adFailureCount: Int = -1,

    /**
     * Number of such ads.
     */
    var numberOfAds: Int = 0,

    /**
     * Last time information for this situation appeared.
     */
    var lastSeen: Long = 0
)
