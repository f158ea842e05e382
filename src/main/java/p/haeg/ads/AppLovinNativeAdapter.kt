/*
 * Adapts an AppLovin MAX native ad to the AdWrapper contract. The ad object is held only through a
 * weak reference. Ecpm, ad unit id, media view and display size are read from the MaxAd each time
 * and fall back to empty or default values once it is collected. A NativeAdResolver, built from
 * the AppLovin native config and the request's placement, supplies the creative id and request id.
 * clear() resets the resolver for reuse, while release() drops the ad, request data and resolver
 * for good.
 */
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

    /**
     * Weak so the wrapper does not keep the ad alive; release() clears and nulls it, and every
     * getter then returns its fallback.
     */
    private var adViewRef: WeakReference<Any>? = WeakReference(adView)
    private var adapter: NativeAdResolver? = NativeAdResolver(
        findAdapterConfig(),
        mediatorExtraData.sdk,
        AdFormat.NATIVE,
        mediatorExtraData.getPlacement("placement_id")
    )

    /**
     * The argument is ignored; the id always comes from the resolver, or "" after release or
     * before it resolves.
     */
    override fun getCreativeIdFor(objectToSearch: Any?): String = adapter?.adId.orEmpty()
    override fun getEcpm(): Double? = getMaxAd()?.revenue
    override fun getRequestId(): String? = adapter?.eventId
    override fun getAdUnitId(): String = getMaxAd()?.adUnitId.orEmpty()
    /**
     * DisplaySize takes height first, then width; a missing ad or size falls back to the native
     * format's default size.
     */
    override fun getConfig(): DisplaySize =
        getMaxAd()?.size?.let { DisplaySize(it.height, it.width) }
            ?: DisplaySize(AdFormat.NATIVE)

    override fun getExtraData(): Any? = null
    override fun getPlacementId(): String? = null
    override fun getMediationSdk(): AdSdk = mediatorExtraData.sdk
    override fun getAdSdk(): AdSdk = AdSdk.APPLOVIN
    override fun getPlacementInfo(): String? = mediatorExtraData.placementInfo
    fun getMediaView(): View? = getMaxAd()?.nativeAd?.mediaView
    override fun getContainer(): ViewGroup? = null
    override fun getAdapterListener(): AdObjectHolder2<*>? = adapter

    override fun getAdConfig(): AdListener2 = AdListener2.NATIVE_AD

    override fun attachActivity(activity: Activity?) {}

    override fun onShow() {}
    /**
     * A new weak reference to the loaded view is handed to the resolver on each load.
     */
    override fun onAdLoaded(view: Any?) { adapter?.bindAdView(WeakReference(view)) }
    /**
     * Clear only releases the resolver's current state; the resolver stays usable for the next
     * onAdLoaded().
     */
    override fun clear() { adapter?.onRelease() }

    /**
     * After this, adapter is null, so getRequestId and getAdapterListener return null and
     * getCreativeIdFor returns "".
     */
    override fun release() {
        adViewRef?.clear(); adViewRef = null
        mediatorExtraData.clear()
        adapter?.clear(); adapter = null
    }

    private fun findAdapterConfig(): BaseJsonConfig {
        return AdapterManager.getInstance()
            .getAdapter(AdSdk.APPLOVIN, AdFormat.NATIVE) as BaseJsonConfig
    }

    /**
     * Returns null both when the reference is cleared and when the held object is not a MaxAd.
     */
    private fun getMaxAd(): MaxAd? = adViewRef?.get() as? MaxAd
}
