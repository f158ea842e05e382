/*
 * Finds the AppLovin native ad JSON behind a view and keeps the first ad for the configured
 * placement. bindAdView unwraps an AppLovinSdk to its native object and searches it by reflection
 * with keys from the config. It then stores ad, adId and eventId; later calls do nothing until
 * clear resets them.
 */
package p.haeg.ads

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class NativeAdResolver(
	private val config: BaseJsonConfig?,
	private val mediationSdk: AdSdk,
	private val adFormat: AdFormat,
	private val placementId: String?
) : AdObjectHolder2<Any> {

	var adId: String? = null
	var eventId: String? = null
		private set
	private var ad: JSONObject? = null

	override fun bindAdView(adView: WeakReference<Any>) {
		// Binding happens only once; clear must run before another view can be bound.
		if (ad != null) {
			return
		}
		val contextClassName = "com.applovin.sdk.AppLovinSdk"
		if (!AdUtils2.isClassAvailable(contextClassName)) {
			return
		}
		var context: Any? = adView.get()
		// Only an AppLovinSdk instance is searched for its native object; other views go to the
		// JSON search as they are.
		if (adView.get() is AppLovinSdk) {
			(AdObjectFinder.findAdObjectOrNull(
				AdObjectType.APPLOVIN_NATIVE_OBJECT,
				AppLovinSdk::class.java,
				adView.get(),
				9
			))?.let {
				context = it
			}
		}
		var json = config?.let {
			ReflectionJsonFinder.findJsonObject(
				AdObjectType.APPLOVIN_NATIVE_JSON,
				context,
				it.rawConfig.me,
				it.rawConfig.keys,
				it.rawConfig.getActualMd(mediationSdk, adFormat)
			)
		}
		try {
			// A zone id that differs from placementId only in case still matches; eventId is
			// stored even when the ads array is empty.
			if (json != null && AdUtils.resolveZoneId(json)
					.equals(placementId, ignoreCase = true)
			) {
				val ads = json.getJSONArray("ads")
				eventId = json.optString("event_id")
				if (ads.length() > 0) {
					ad = ads.getJSONObject(0)
					adId = ad?.optString("ad_id")
				}
			}
		} catch (e: JSONException) {
			e.printStackTrace()
		} catch (e: NullPointerException) {
			e.printStackTrace()
		}
	}

	override fun getAd(): JSONObject? {
		return ad
	}

	override fun onRelease() {
		//no-op
	}

	fun clear() {
		ad = null
		adId = null
		eventId = null
	}
}
