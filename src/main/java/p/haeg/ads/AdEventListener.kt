package p.haeg.ads

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Collects what happened to one ad of a format: its creative type, request data, whether its view
 * was attached, shown or closed, and the reasons it was blocked.
 */
open class AdEventListener(val adFormat: AdFormat) {
    var creativeType: CreativeType = CreativeType.UNKNOWN
    var adRequestData: AdRequestData? = null
    var viewAttached = false
    var shown = false
    var closed = false
    /**
     * A set, so a reason reported by several onBlocked calls is kept once. Reasons only accumulate
     * and are never cleared here.
     */
    val blockReasons = mutableSetOf<AdBlockReason>()

    /**
     * Each callback only sets or adds state, so repeated calls are harmless. Once viewAttached,
     * shown or closed is true, it never goes back to false.
     */
    open fun onCreativeTypeDetected(type: CreativeType) { creativeType = type }
    open fun onAdRequestData(data: AdRequestData) { adRequestData = data }
    open fun onViewAttached() { viewAttached = true }
    open fun onShown() { shown = true }
    open fun onClosed() { closed = true }
    open fun onBlocked(reasons: Array<out AdBlockReason>) { blockReasons.addAll(reasons) }

    companion object {
        @JvmStatic
        fun fromAdFormat(adFormat: AdFormat): AdEventListener = AdEventListener(adFormat)
    }
}
