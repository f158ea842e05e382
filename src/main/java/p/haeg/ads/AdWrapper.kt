package p.haeg.ads

import android.app.Activity
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * Base provider that reports UNKNOWN creative type unless a subclass overrides it. Every other
 * member gives "nothing known" until a subclass overrides it.
 */
abstract class AdWrapper : AdProvider {

    /**
     * The ad this source reads from, held weakly; getAdObject() gives its value.
     */
    var adReference: WeakReference<Any?> = WeakReference(null)

    override fun createAdapter(): CreativeType {
        return CreativeType.UNKNOWN
    }

    override fun attachActivity(activity: Activity?) {}
    override fun release() {}
    override fun onAdLoaded(adObject: Any?) {}
    override fun onShow() {}
    override fun clear() {}
    override fun getAdObject(): Any? = adReference.get()
    override fun getPlacementId(): String? = null
    override fun getCreativeId(): String? = null
    override fun getAdapterListener(): AdObjectHolder2<*>? = null
    override fun getAdSdk(): AdSdk? = null
    override fun getNonNullAdSdk(): AdSdk = getAdSdk() ?: AdSdk.NONE
    override fun getNetworkName(): String? = null
    override fun getAdUnitId(): String = ""
    override fun getConfig(): DisplaySize = DisplaySize(0, 0)
    override fun getContainer(): ViewGroup? = null
    override fun getSdkVersion(): String? = null
    override fun getEcpm(): Double? = null
    override fun serializeData(`object`: Any?): String = ""
    override fun getAdConfig(): AdListener2? = null
}
