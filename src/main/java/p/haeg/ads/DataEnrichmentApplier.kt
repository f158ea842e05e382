/*
 * Copies enriched ad markup onto an AdRequestData key by key: HTML and TAG values are cast to
 * String, CONTENT values to JSONObject, and other keys are skipped.
 */
@file:JvmName("DataEnrichmentApplier")

package p.haeg.ads

import java.util.concurrent.ConcurrentMap
import org.json.JSONObject

/** Iterates over each enrichment key and invokes the matching [AdRequestData] setter. */
fun dispatchEnrichedData(
    param: AdRequestData,
    dataEnricherKeys: List<AdMarkupType>,
    enrichedDataMap: ConcurrentMap<AdMarkupType, Any>,
) {
    // Setters run in dataEnricherKeys order, and a key with no map entry leaves its setter
    // uncalled.
    dataEnricherKeys.forEach { key ->
        when (key) {
            AdMarkupType.HTML -> enrichedDataMap[key]?.let { param.setHtml(it as String) }
            AdMarkupType.TAG -> enrichedDataMap[key]?.let { param.setTag(it as String) }
            AdMarkupType.CONTENT -> enrichedDataMap[key]?.let { param.setContent(it as JSONObject) }
            else -> Unit
        }
    }
}
