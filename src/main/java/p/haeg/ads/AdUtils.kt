/*
 * Helpers that read data from AppLovin MAX ads, MAX ad views and JSON ad descriptions. Two helpers
 * walk the ad's waterfall responses with the same match rule: one returns the adapter class name
 * and the other the credentials bundle, and findPlacementKey can then pick a key out of such a
 * bundle. Reflection reaches into MaxAdView to fetch its listener, and a version check compares a
 * dotted version against a fixed minimum. Most helpers catch exceptions, log them and fall back to
 * a default.
 */
package p.haeg.ads

import android.os.Bundle
import android.text.TextUtils
import com.mibefen.sdk.engine.AdSdk
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo.AdLoadState
import com.applovin.mediation.ads.MaxAdView
import org.json.JSONObject
import java.util.Locale

object AdUtils {

    /**
     * Returns the adapter class of the first waterfall response whose network name equals the ad's
     * network name or whose load state is AD_LOADED. List order decides, so an earlier name match
     * wins over a later loaded entry. If nothing matches, it returns the ad's network name, then
     * the APPLOVIN name.
     */
    fun resolveAdapterClassName(ad: MaxAd): String {
        val networkResponses = ad.waterfall.networkResponses
        for (adNetworkResponse in networkResponses) {
            val mediatedNetwork = adNetworkResponse.mediatedNetwork
            val mediatedNetworkName = mediatedNetwork.name
            val adLoadState = adNetworkResponse.adLoadState
            if (mediatedNetworkName.equals(ad.networkName) || adLoadState == AdLoadState.AD_LOADED) {
                return mediatedNetwork.adapterClassName ?: AdSdk.APPLOVIN.getName()
            }
        }
        return ad.networkName ?: AdSdk.APPLOVIN.getName()
    }

    /**
     * Reads MaxAdView's MaxAdViewImpl field, found by its type name, and then that object's
     * "adListener" field. Any other view type, a null impl or a reflection failure gives null.
     */
    fun extractAdListener(adView: Any): Any? {
        return try {
            if (adView !is MaxAdView) return null

            val maxAdViewImplField =
                ReflectionUtils.findFieldByTypeName(adView.javaClass, "MaxAdViewImpl")
            val maxAdViewImpl = ReflectionUtils.getFieldValue(adView, maxAdViewImplField) as MaxAdViewImpl?
            maxAdViewImpl?.let { maxAdViewImplRef ->
                ReflectionUtils.getFieldValue(maxAdViewImplRef, ReflectionUtils.findField(maxAdViewImplRef.javaClass, "adListener"))
            }

        } catch (exception: Exception) {
            Logger2.logError("Problem while getting MaxAdView's adListener: $exception", true)
            null
        }
    }

    /**
     * Extracts the mediated network's extra parameters using AppLovin bundle from the provided `ad`.
     *
     * @param ad the AppLovin ad
     */
    fun extractCredentials(ad: MaxAd): Bundle? {
        try {
            val networkResponses = ad.waterfall.networkResponses
            for (adNetworkResponse in networkResponses) {
                val mediatedNetwork = adNetworkResponse.mediatedNetwork
                val mediatedNetworkName = mediatedNetwork.name
                val adLoadState = adNetworkResponse.adLoadState
                // This is the same match rule as resolveAdapterClassName, so both helpers pick the
                // same response for a given ad.
                if (mediatedNetworkName.equals(ad.networkName) || adLoadState == AdLoadState.AD_LOADED) {
                    return adNetworkResponse.credentials
                }
            }
        } catch (exception: Exception) {
            Logger2.logError("Problem in[excludeAndSetAdNetworkBundleData] => $exception", true)
        }
        return null
    }

    /**
     * Returns the first key, in bundle iteration order, that contains "placement" in any case, for
     * example "PlacementId" or "ad_placement". A null bundle or no match returns defaultKey.
     */
    fun findPlacementKey(bundle: Bundle?, defaultKey: String): String {
        try {
            bundle?.keySet()?.forEach { key ->
                if (key.contains("placement", ignoreCase = true)) {
                    return key // Return the key immediately
                }
            }
        } catch (exception: Exception) {
            Logger2.logError("Problem in[extractCorrectPlacementIDKey] => $exception", true)
        }
        return defaultKey
    }

    fun resolveZoneId(jsonAd: JSONObject): String {
        // getString throws when "zone_id" is absent, and that is not caught here. Only an empty
        // value takes the fallback.
        val zoneId = jsonAd.getString("zone_id")
        // The fallback joins the lowercased ad_size and ad_type with an underscore, so "BANNER"
        // and "Rewarded" give "banner_rewarded", and two missing fields give "_".
        return if (TextUtils.isEmpty(zoneId)) {
            "${jsonAd.optString("ad_size", "").lowercase(Locale.getDefault())}_${
                jsonAd.optString(
                    "ad_type",
                    ""
                ).lowercase(Locale.getDefault())
            }"
        } else zoneId
    }

    fun isVersionSupported(currentVersion: String?): Boolean {
        return try {
            if (currentVersion == null) return true

            // compare the dot-separated parts as numbers, one by one
            val parts = currentVersion.split(".").map { it.toInt() }
            // Parts are compared left to right against 11.0.5, and the first unequal part decides;
            // missing parts count as 0. So "11.1" passes, "11.0.4" fails, "11" fails because its
            // third part 0 is below 5, and "11.0.5" passes.
            val minimum = listOf(11, 0, 5)
            for (i in minimum.indices) {
                val part = parts.getOrElse(i) { 0 }
                if (part != minimum[i]) return part > minimum[i]
            }
            true
        } catch (e: Exception) {
            Logger2.logException(e)
            // default to true if not knowing
            true
        }
    }

}
