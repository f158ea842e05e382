package p.haeg.ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import java.lang.ref.WeakReference

class AppLovinNativeAdapter(
    adView: Any,
    private val mediatorExtraData: AdRequestInfo
) : AdWrapper() {

    private var adViewRef: WeakReference<Any>? = WeakReference(adView)
    private var adapter: NativeAdResolver? = NativeAdResolver(
        findAdapterConfig(),
        mediatorExtraData.mediatorSdk,
        AdFormat.NATIVE,
        mediatorExtraData.getExtra("placement_id")
    )

    /**
     * Never null: returns an empty string once release() has dropped the resolver.
     */
    override fun getCreativeId(objectToSearch: Any?): String = adapter?.getAdId().orEmpty()
    override fun getPrice(): Double? = getMaxAd()?.waterfall?.latencyMillis?.toDouble()
    override fun getSeatId(): String? = adapter?.getEventId()
    override fun getAdUnitId(): String = getMaxAd()?.adUnitId.orEmpty()
    /**
     * Falls back to the default native size when no MaxAd or no size is available.
     */
    override fun getAdDetails(): DisplaySize =
        getMaxAd()?.size?.let { DisplaySize(it.height, it.width) }
            ?: DisplaySize(AdFormat.NATIVE)

    override fun getExtra(): String? = null
    override fun getAdLabel(): String? = null
    override fun getWrapperSdk(): AdSdk = mediatorExtraData.mediatorSdk
    override fun getSdk(): AdSdk = AdSdk.APPLOVIN
    override fun getMarkup(): String? = mediatorExtraData.placementInfo
    override fun getMediaView(): View? = getMaxAd()?.nativeAd?.mediaView
    override fun getContainerView(): ViewGroup? = null
    override fun getAdHolder(): AdObjectHolder2? = adapter

    override fun getAdType(): AdListener2 = AdListener2.NATIVE_AD

    override fun setActivity(activity: Activity?) {}

    override fun onResume() {}
    override fun show(view: Any?) { adapter?.bindAdView(WeakReference(view)) }
    /**
     * Refresh only releases the resolver's current state; the resolver stays usable for the next
     * show().
     */
    override fun refresh() { adapter?.onRelease() }

    /**
     * Clears the view reference, the request info and the resolver, so every later getter falls
     * back to null, empty or default values.
     */
    override fun release() {
        adViewRef?.clear(); adViewRef = null
        mediatorExtraData.clear()
        adapter?.clear(); adapter = null
    }

    private fun findAdapterConfig(): BaseJsonConfig {
        return AdapterManager.getInstance()
            .getConfig(AdSdk.APPLOVIN, AdFormat.NATIVE) as BaseJsonConfig
    }

    /**
     * Returns null once release() has cleared the reference, once the view is collected, or when
     * the held object is not a MaxAd.
     */
    private fun getMaxAd(): MaxAd? = adViewRef?.get() as? MaxAd
}
