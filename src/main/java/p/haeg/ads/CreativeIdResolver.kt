/*
 * Reads an ad's creative id out of JSON found inside the ad view by reflection. The lookup
 * settings come from the network config's cid section, with the md value picked for AdColony and
 * the given format. The id is taken from info.metadata.raw_ad_creative_id and kept in creativeId
 * for callers to read.
 */
package p.haeg.ads

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class CreativeIdResolver(
    private val adFormat: AdFormat,
    private val config: AdNetworkConfig2,
    val cidReflectionId: AdObjectType
) : AdObjectHolder2<Any> {

    var creativeId: String? = null
    /**
     * The holder exposes no ad object; only creativeId carries a result.
     */
    override fun getAd(): Any? = null

    fun resolveCreativeId(adView: WeakReference<Any>) {
        val cidConfig = config.cidConfig

        val metadataJson = ReflectionJsonFinder.findJsonObjectDefault(
            adView.get(),
            cidConfig.me,
            cidConfig.keys,
            cidConfig.getActualMd(
                AdSdk.ADCOLONY,
                adFormat
            )
        )

        val infoJson = metadataJson?.optJSONObject("info")
        val innerMetadata = infoJson?.optJSONObject("metadata")

        // If info or metadata is missing, creativeId keeps any earlier value. If metadata exists
        // but has no raw_ad_creative_id, optString sets it to "".
        if (innerMetadata != null) {
            creativeId = innerMetadata.optString("raw_ad_creative_id")
        }
    }
}
