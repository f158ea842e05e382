package p.haeg.ads

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdChecker(
    nativeAdToCheck: MaxAd,
    eventsBridge: AdContext,
    publisherEventsBridge: AHListener?,
) : AdWrapperBase<MaxAd>(nativeAdToCheck, AdFormat.NATIVE, eventsBridge, publisherEventsBridge, null) {

    /**
     * No extra data is extracted for MAX native ads, so createAdInfo receives null.
     */
    override fun extractExtraData(): Any? {
        return null
    }

    /**
     * The ad unit id is sent as the tag. adWrapper must already be set for the user agent.
     */
    override fun createAdInfo(nativeAd: MaxAd, extractedData: JSONObject?): AdRequestData {
        return AdRequestData(
            tag = nativeAd.adUnitId,
            userAgent = adWrapper.userAgent(),
        )
    }

    /**
     * adConfig and adWrapper keep their old values when createNative returns null.
     */
    override fun checkNativeAd(nativeAd: MaxAd) {

        val adRequestInfo = AdRequestInfo(
            adSdk = AdSdk.MAX,
            adOriginalInstance = nativeAd,
            placementId = nativeAd.adUnitId,
        )

        // The creative id is stored in the price field.
        adRequestInfo.price = nativeAd.creativeId
        adRequestInfo.adRef = nativeAd.adUnitId

        val credentials = AdUtils.extractCredentials(nativeAd)
        adRequestInfo.credentials = credentials

        // The specific-ad-object flag comes from the placement info built above, so placementId
        // must be set first.
        AdFactory.createNative(
            adSdk = AdSdk.MAX,
            hasSpecificAdObject = adRequestInfo.hasPlacementInfo,
            adapterClassName = AdUtils.resolveAdapterClassName(nativeAd),
            adRequestInfo = adRequestInfo,
            adOriginalInstance = nativeAd,
        )?.also {
            adConfig = it.adConfig
            adWrapper = it.adWrapper
        }
    }
}
