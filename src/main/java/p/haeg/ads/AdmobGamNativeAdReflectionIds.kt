package p.haeg.ads

/**
 * Per-extractor reflection IDs for the native ad extractor chain.
 * The JSON reflection ID is required; the object and custom object IDs are optional.
 */
data class AdmobGamNativeAdReflectionIds(
    val jsonReflectionId: AdObjectType,
    val objectReflectionId: AdObjectType?,
    val customObjectReflectionId: AdObjectType?,
) {
    /**
     * Creates the ID set for when only the JSON extractor is used.
     */
    constructor(jsonReflectionId: AdObjectType) : this(jsonReflectionId, null, null)
}
