/*
 * Mirrors InterstitialMediationBridge for rewarded ads. verifyAd rejects disabled SDKs, fills an
 * AdRequestInfo with unit id, content, network name, extras and placement, builds the wrapper
 * through AdSdkResolver.createRewardedForSdk and calls onAdLoaded on it. onAdQuality then forwards
 * view attachment to the stored activeAd, so it depends on an earlier verifyAd that passed the SDK
 * check.
 */
package p.haeg.ads

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class RewardedMediationBridge(adView: Any?, eventsBridge: AdEventReporter) :
    AbstractAdAdapter<Any>(adView, AdFormat.REWARDED, eventsBridge) {

    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any?>?,
        mediationEvent: AdCallback?,
    ) {
        super.verifyAd(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            mediationEvent,
        )
        // Unsupported networks get an onAdNotVerified callback stamped with the current time, and
        // the method stops before touching activeAd.
        if (!AdapterManager.getInstance().isAdSdkEnabled(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis(),
            )
            return
        }
        // Example: {ad_unit_id=42} gives "42", while no extras or no such key give an empty
        // string.
        val adUnitId = extraData?.let { extra ->
            if (extra.containsKey("ad_unit_id")) {
                extra["ad_unit_id"].toString()
            } else {
                ""
            }
        }.orEmpty()
        // The unit id becomes the ad unit id; the third argument is ignored by createAdInfo.
        val adRequest = createAdInfo(adObject, adUnitId, adContent)
        adRequest.setAdContent(adContent)
        // The network name is the network cid, or the mediation cid when the network cid is null.
        adRequest.setNetworkName(adNetworkCid ?: mediationCid)
        adRequest.setExtras(extraData)
        adRequest.setPlacementId(adNetworkUnitId)
        val adViewForSdk = resolveAdView(adObject, adNetworkSdk)
        // The wrapper is stored in activeAd because onAdQuality later looks it up there.
        activeAd = AdSdkResolver.createRewardedForSdk(
            adContext,
            null,
            mediationEvent,
            adRequest,
            adViewForSdk,
            adNetworkSdk,
        )
        activeAd?.onAdLoaded(adViewForSdk)
    }

    override fun onAdQuality(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any?>?,
        displayMediationEvent: AdQualityListener?,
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
            displayMediationEvent,
        )
        // Does nothing if no wrapper was created by verifyAd.
        activeAd?.onAdViewAttached(adObject)
    }

    /**
     * Creates the request info for an ad mediated by XMediator.
     */
    fun createAdInfo(
        view: Any,
        unitId: String,
        excludedData: Any?,
    ): AdRequestInfo {
        // Whatever network served the ad, the request always names AdSdk.XMEDIATOR, and only the
        // view and unit id go into it.
        return AdRequestInfo(AdSdk.XMEDIATOR, view, unitId)
    }

    /**
     * Resolves the ad view; the view itself is used for every SDK.
     */
    fun resolveAdView(view: Any, forAdSdk: AdSdk?) = view
}
