/*
 * Groups eight AdObjectType values under fixed names; inneractiveAdSpotString is private, so
 * outside code cannot read it.
 */
package p.haeg.ads

data class FyberReflectionIds(
    val inneractiveAdSpotManager: AdObjectType,
    val cid: AdObjectType,
    val inneractiveFullscreenUnitController: AdObjectType,
    val fullscreenUnitControllerString: AdObjectType,
    private val inneractiveAdSpotString: AdObjectType,
    val vastTag: AdObjectType,
    val vastEscapedTag: AdObjectType,
    val htmlViewTag: AdObjectType,
)
