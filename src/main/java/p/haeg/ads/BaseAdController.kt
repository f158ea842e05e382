package p.haeg.ads

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat

abstract class BaseAdController(adFormat: AdFormat) : AdTracker {

    /**
     * Null after clearBlockController, and then every forward below does nothing. Only this class
     * can set it again.
     */
    var blockController: BlockController? = BlockController.create(adFormat)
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

    override fun clearBlockController() {
        blockController = null
    }
}
