/*
 * Forwards ad lifecycle events (view attached, shown, closed, blocked) to an event listener chosen
 * from the ad format, and leaves the other adapter callbacks empty for subclasses to override.
 * Once clearBlockController() drops the listener, the forwards here do nothing because of their
 * safe calls.
 */
package p.haeg.ads

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.adformat.AdFormat

abstract class BaseAdController(adFormat: AdFormat) : AdAdapter {

    var blockController: AdEventListener? = AdEventListener.fromAdFormat(adFormat)
        private set

    override fun onAdViewAttached(view: Any?) {
        blockController?.onViewAttached()
    }

    override fun onAdShown() {
        blockController?.onShown()
    }

    override fun onAdClosed() {
        blockController?.onClosed()
    }

    open fun onAdBlocked(reasons: Array<out AdBlockReason>) {
        blockController?.onBlocked(reasons)
    }

    open fun clearBlockController() {
        blockController = null
    }

    override fun onAdLoaded(ad: Any?) {}
    override fun onAdClicked() {}
    override fun onStop() {}
    override fun refresh() {}
    override fun getStateResult(): AdStateResult = AdStateResult.UNKNOWN
    override fun getAdSdk(): AdSdk? = null
    /**
     * Releasing only drops the block listener; destroy() does nothing at this level.
     */
    override fun release() = clearBlockController()
    override fun destroy() {}
}
