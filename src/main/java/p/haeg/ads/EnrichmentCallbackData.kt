/*
 * Bundles the request data, the callback to notify and the markup types to enrich for.
 */
package p.haeg.ads

internal data class EnrichmentCallbackData(
    val params: AdRequestData,
    val callback: DataEnricherCallback,
    val enricherKeys: List<AdMarkupType>
)
