package p.haeg.ads

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdChecker(
    nativeAdToCheck: MaxAd,
    eventsBridge: AdEventReporter,
    publisherEventsBridge: AHListener?,
) : AdWrapperBase<MaxAd>(nativeAdToCheck, AdFormat.NATIVE, eventsBridge, publisherEventsBridge, null) {

    /**
     * No extra data is extracted for MAX native ads, so createAdRecord receives null.
     */
    override fun getAdObject(): Any? {
        return null
    }

    /**
     * The ad unit id is sent as the tag; the user agent comes with the loaded config.
     */
    override fun createAdRecord(nativeAd: MaxAd, extractedData: JSONObject?): AdRequestData {
        return AdRequestData(true).apply { setTag(nativeAd.adUnitId) }
    }

    /**
     * jsonMapper and adWrapper keep their old values when createNative returns null.
     */
    override fun prepareAd(nativeAd: MaxAd) {

        val adRequestInfo = AdRequestInfo(AdSdk.MAX, nativeAd, nativeAd.adUnitId)

        // The creative id is stored in the network name field, which networkNameFor reads back.
        adRequestInfo.setNetworkName(nativeAd.creativeId)
        adRequestInfo.setPlacementId(nativeAd.adUnitId)

        val credentials = AdUtils.extractCredentials(nativeAd)
        adRequestInfo.setBundle(credentials)

        // The specific-ad-object flag comes from the placement info of the request built above.
        AdSdkResolver.createNative(
            AdSdk.MAX,
            adRequestInfo.hasPlacementInfo(),
            AdUtils.resolveAdapterClassName(nativeAd),
            adRequestInfo,
            nativeAd,
        )?.also {
            jsonMapper = it.adConfig
            adWrapper = it.adWrapper
        }
    }
}
