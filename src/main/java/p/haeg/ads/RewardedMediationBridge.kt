package p.haeg.ads

import com.mibefen.sdk.adapter.AdQualityListener
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

class RewardedMediationBridge(adView: Any?, eventsBridge: AdEventReporter) :
    AbstractAdAdapter(adView, AdFormat.REWARDED, eventsBridge) {

    override fun onMediationAdLoaded(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<*, *>?,
        mediationEvent: AdCallback?,
    ) {
        super.onMediationAdLoaded(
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
        // An unsupported network gets a not-verified report and no ad object, so activeAd keeps
        // its previous value.
        if (!instance.isAdSdkEnabled(adNetworkSdk)) {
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
        // A missing map or missing key gives an empty unit id; a key present with a null value
        // gives the text "null".
        val adUnitId = extraData?.let { extra ->
            if (extra.containsKey("ad_unit_id")) {
                extra["ad_unit_id"].toString()
            } else {
                ""
            }
        }.orEmpty()
        // The unit id goes into adType; the third argument is ignored by createAdInfo.
        val adRequest = createAdInfo(adObject, adUnitId, adContent)
        adRequest.setAdContent(adContent)
        // The network cid wins over the mediation cid; both null leaves it null.
        adRequest.setMediationCid(adNetworkCid ?: mediationCid)
        adRequest.setExtras(extraData)
        adRequest.setAdNetworkUnitId(adNetworkUnitId)
        val adViewForSdk = resolveAdView(adObject, adNetworkSdk)
        // The second argument is passed as null here.
        activeAd = AdFactory.createRewardedForSdk(
            adContext,
            null,
            mediationEvent,
            adRequest,
            adViewForSdk,
            adNetworkSdk,
        )
        activeAd?.setAdView(adViewForSdk)
    }

    override fun onAdQualityChecked(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<*, *>?,
        displayMediationEvent: AdQualityListener?,
    ) {
        super.onAdQualityChecked(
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
        // Does nothing if no ad was created on load, for example when the network was unsupported.
        activeAd?.onAdDisplayed(adObject)
    }

    /**
     * Creates the request info for an ad mediated by XMediator.
     */
    fun createAdInfo(
        view: Any,
        unitId: String,
        excludedData: Any?,
    ): AdRequestInfo {
        // The mediation SDK is always XMEDIATOR, whatever network served the ad.
        return AdRequestInfo(
            mediationSdk = AdSdk.XMEDIATOR,
            adView = view,
            adType = unitId,
        )
    }

    /**
     * Resolves the ad view; the view itself is used for every SDK.
     */
    fun resolveAdView(view: Any, forAdSdk: AdSdk?) = view
}
