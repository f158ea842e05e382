/*
 * Contract for enriching AdRequestData, with the result delivered through DataEnricherCallback.
 */
package p.haeg.ads

interface DataEnricher {
    fun enrich(params: AdRequestData, dataEnricherCallback: DataEnricherCallback)
}
