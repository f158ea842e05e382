/*
 * Turns XMediator banner callbacks into tracked banners. verifyAd checks that the serving network
 * is enabled, builds request info, and creates a banner through AdSdkResolver, which it stores in
 * activeAd. onAdQuality then hands the ad object to that stored banner. createEventData and
 * resolveAdView supply the request info and the view that verifyAd uses.
 */
package p.haeg.ads

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Banner ad handler that reports ads as [AdSdk.XMEDIATOR].
 *
 * By default it resolves whatever ad object is passed as the ad view.
 */
class XMediatorBannerAd(
    adView: Any?,
    eventsBridge: AdEventReporter,
) : AbstractAdAdapter<Any>(adView, AdFormat.BANNER, eventsBridge) {

    override fun verifyAd(adObject: Any, adContent: String?, adNetworkSdk: AdSdk, mediationUnitId: String?, adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?, extraData: Map<String, Any?>?, mediationEvent: AdCallback?) {
        super.verifyAd(adObject, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, mediationEvent)

        // A disabled network is reported as not supported through the mediation callback. In that
        // case no banner is created, and activeAd keeps any earlier banner.
        if (!AdapterManager.getInstance().isAdSdkEnabled(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return
        }

        // The unit id is the "ad_unit_id" extra as text, or empty when the key is absent. A key
        // that is present with a null value yields the text "null".
        val unitId = if (extraData != null && extraData.containsKey("ad_unit_id")) {
            extraData["ad_unit_id"].toString()
        } else {
            ""
        }

        val eventData = createEventData(adObject, unitId, adContent)
        eventData.adContent = adContent
        // The network name uses the ad network's cid when there is one and falls back to the
        // mediation cid.
        eventData.setNetworkName(adNetworkCid ?: mediationCid)
        eventData.setExtras(extraData)
        eventData.setPlacementId(adNetworkUnitId)

        val adView = resolveAdView(adObject, adNetworkSdk)
        // The resolver is given the SDK that actually served the ad, while the request info from
        // createEventData is always tagged XMEDIATOR.
        activeAd = AdSdkResolver.createBannerForSdk(
            adContext,
            null,
            mediationEvent,
            eventData,
            adView,
            null,
            adNetworkSdk
        )
        // Only the view is bound here; the ad object is bound later in onAdQuality.
        activeAd?.onAdLoaded(adView)

    }

    override fun onAdQuality(adObject: Any, adContent: String?, adNetworkSdk: AdSdk, mediationUnitId: String?, adNetworkUnitId: String?, mediationCid: String?, adNetworkCid: String?, extraData: Map<String, Any?>?, displayMediationEvent: AdQualityListener?) {
        super.onAdQuality(adObject, adContent, adNetworkSdk, mediationUnitId, adNetworkUnitId, mediationCid, adNetworkCid, extraData, displayMediationEvent)
        // Targets the banner from the latest verifyAd; does nothing if none exists.
        activeAd?.onAdViewAttached(adObject)
    }

    open fun createEventData(
        view: Any,
        unitId: String?,
        excludedData: Any?,
    ): AdRequestInfo {
        // The request info keeps the ad object and unit id. Whatever network served the ad, it is
        // tagged XMEDIATOR.
        return AdRequestInfo(AdSdk.XMEDIATOR, view, unitId)
    }

    open fun resolveAdView(view: Any, forAdSdk: AdSdk?): Any = view

}
