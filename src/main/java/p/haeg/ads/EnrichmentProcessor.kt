/*
 * Implements DataEnricher by passing each request and callback straight to a single
 * ContentDecodingEnricher instance.
 */
package p.haeg.ads

internal class EnrichmentProcessor : DataEnricher {

    private val enricher = ContentDecodingEnricher()

    override fun enrich(
        params: AdRequestData,
        dataEnricherCallback: DataEnricherCallback
    ) {
        enricher.enrich(params, dataEnricherCallback)
    }
}
