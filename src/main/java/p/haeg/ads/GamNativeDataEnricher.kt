/*
 * Prepares GAM native ad content before it is passed on: enrichData gives the base enrich method
 * the CONTENT payload as a lambda that rewrites the content JSON in place. The rewrite cuts the
 * click actions down to one, chosen by the type from the GAM native adapter config fetched at
 * construction. It then adds that URL to the video's VAST XML. A missing field or a JSONException
 * leaves the object as it stands at that point.
 */
package p.haeg.ads

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GamNativeDataEnricher(
	coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseDataEnricher(coroutineDispatcher), DataEnricher {

	/**
	 * The cast throws if the adapter registered for GAM native is not a GamNativeConfig.
	 */
	private val nativeConfig: GamNativeConfig =
		AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.NATIVE) as GamNativeConfig

	override fun enrichData(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
		val payloads: Array<Pair<AdMarkupType, () -> JSONObject?>> = arrayOf(
			AdMarkupType.CONTENT to { params.content.addClickThroughUrl() },
		)
		enrich(params, dataEnricherCallback, *payloads)
	}

	// Keeps only the chosen click action and injects its URL as a ClickThrough into the VAST XML.
	private fun JSONObject?.addClickThroughUrl(): JSONObject? {
		var clickUrl = ""
		var click = JSONObject()
		return try {
			if (this == null) return null
			if (!has("video")) return this
			if (!has("tracking_urls_and_actions")) return this
			if (!getJSONObject("tracking_urls_and_actions").has("click_actions")) return this
			val clickActions = getJSONObject("tracking_urls_and_actions").getJSONArray("click_actions")
			if (clickActions.length() < 1) return this
			for (i in 0 until clickActions.length()) {
				click = clickActions.getJSONObject(i)
				if (!click.has("url")) continue
				// The first entry with a URL and the configured type wins; if none matches,
				// clickUrl holds the URL of the last entry that has one.
				if (click.optInt("type", 0) == nativeConfig.getType()) {
					clickUrl = click.getString("url")
					break
				}
				clickUrl = click.getString("url")
			}
			if (clickUrl.isEmpty()) return this
			// click_actions is replaced before the VAST checks, so it stays reduced even when the
			// XML is left unchanged.
			getJSONObject("tracking_urls_and_actions").put("click_actions", JSONArray().put(click))

			val videoObject = getJSONObject("video")
			if (!videoObject.has("vast_xml")) return this
			var vastXml = videoObject.getString("vast_xml")
			if (vastXml.contains("<ClickThrough")) return this
			// With a VideoClicks block, the ClickThrough goes just before its closing tag, so
			// "<VideoClicks></VideoClicks>" becomes
			// "<VideoClicks><ClickThrough><![CDATA[u]]></ClickThrough></VideoClicks>".
			if (vastXml.contains("<VideoClicks>")) {
				val splittedVast = vastXml.split("</VideoClicks>").toTypedArray()
				if (splittedVast.size < 2) return this

				vastXml = StringBuilder(splittedVast[0])
					.append("<ClickThrough><![CDATA[")
					.append(clickUrl)
					.append("]]></ClickThrough>")
					.append("</VideoClicks>").append(splittedVast[1])
					.toString()
				getJSONObject("video").put("vast_xml", vastXml)
				return this
			}

			// Otherwise a whole VideoClicks block is inserted before the closing Linear tag; with
			// no such tag the XML is left as it is.
			val splittedVast = vastXml.split("</Linear>").toTypedArray()
			if (splittedVast.size < 2) return this
			vastXml = StringBuilder(splittedVast[0])
				.append("<VideoClicks>")
				.append("<ClickThrough><![CDATA[")
				.append(clickUrl)
				.append("]]></ClickThrough>")
				.append("</VideoClicks>")
				.append("</Linear>").append(splittedVast[1])
				.toString()
			getJSONObject("video").put("vast_xml", vastXml)
			this
		} catch (e: JSONException) {
			Logger2.log(e)
			this
		}
	}

}
