package p.haeg.ads

/**
 * These are identifiers for Fyber lookups. inneractiveAdSpotString is private, so only this class
 * reads it.
 */
data class FyberReflectionIds(
    val inneractiveAdSpotManager: AdViewType,
    val cid: AdViewType,
    val inneractiveFullscreenUnitController: AdViewType,
    val fullscreenUnitControllerString: AdViewType,
    private val inneractiveAdSpotString: AdViewType,
    val vastTag: AdViewType,
    val vastEscapedTag: AdViewType,
    val htmlViewTag: AdViewType,
)
