package p.haeg.ads

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class InterstitialAdAdapter2(
    adView: Any?,
    eventsBridge: AdEventReporter
) : AbstractAdAdapter<Any>(adView, AdFormat.INTERSTITIAL, eventsBridge) {

    /**
     * Verifies a loaded ad and starts tracking it, or reports it as not verified
     * when its ad network is not supported.
     */
    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any?>?,
        mediationEvent: AdCallback?
    ) {
        // The base class handles the call first, so that work happens even when the ad network is
        // not enabled below.
        super.verifyAd(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            mediationEvent
        )
        // if the ad sdk is not enabled, don't proceed
        if (!AdapterManager.getInstance().isAdSdkEnabled(adNetworkSdk)) {
            // The listener is told once, with the network id, name and current time. Nothing is
            // tracked for this ad afterwards.
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id,
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return
        }

        // A unit id is read only when extraData holds the "ad_unit_id" key. A present null value
        // becomes the string "null"; a missing key or map gives "".
        val unitId =
            if (extraData?.containsKey("ad_unit_id") == true) {
                extraData["ad_unit_id"].toString()
            } else ""
        // adContent is passed here but not used by createAdWrapper, so it is set on the wrapper
        // just after.
        val adWrapper = createAdWrapper(adObject,unitId, adContent)
        adWrapper.setAdContent(adContent)
        // The ad network creative id is preferred; the mediation one is used only when it is null.
        adWrapper.setPlacementInfo(adNetworkCid ?: mediationCid)
        adWrapper.setExtras(extraData)
        adWrapper.setPlacementId(adNetworkUnitId)
        val anyView = resolveAdView(adObject, adNetworkSdk)
        val subLayerAdInterface =
            AdSdkResolver.createInterstitialForSdk(
                adContext,
                null,
                mediationEvent,
                adWrapper,
                anyView,
                adNetworkSdk
            )

        // This is stored before attaching, so onAdQuality reaches this ad. If the factory
        // returns null, activeAd is cleared and nothing is attached.
        activeAd = subLayerAdInterface
        subLayerAdInterface?.onAdLoaded(anyView)
    }

    /**
     * Forwards the display of the ad to the active ad.
     */
    override fun onAdQuality(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any?>?,
        displayMediationEvent: AdQualityListener?
    ) {
        super.onAdQuality(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            displayMediationEvent
        )
        // Nothing happens here if no ad was created by verifyAd.
        activeAd?.onAdViewAttached(adObject)
    }

    /**
     * The ad object itself serves as the view for every network.
     */
    fun resolveAdView(adObject: Any, adNetwork: AdSdk?): Any = adObject

    /**
     * The wrapper is always tagged APPODEAL, whatever adNetworkSdk was passed.
     */
    fun createAdWrapper(
        adObject: Any,
        unitId: String?,
        excludedData: Any?
    ): AdRequestInfo =
        AdRequestInfo(AdSdk.APPODEAL, adObject, unitId)
}
