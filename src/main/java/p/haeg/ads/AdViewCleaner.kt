package p.haeg.ads

import android.view.ViewGroup

/**
 * Detaches from a banner view what the SDK installed on it (the monitor's hierarchy listener),
 * so a removed view keeps no reference to the SDK.
 */
object AdViewCleaner {
    /**
     * A null or non-ViewGroup view is ignored. Clearing drops any hierarchy listener on the view,
     * not only the SDK's.
     */
    fun release(bannerView: Any?) {
        (bannerView as? ViewGroup)?.setOnHierarchyChangeListener(null)
    }
}
