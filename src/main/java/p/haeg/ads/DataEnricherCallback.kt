/*
 * Receives the AdRequestData that a DataEnricher produces once enrichment is done.
 */
package p.haeg.ads

interface DataEnricherCallback {
    fun onEnriched(enrichedParams: AdRequestData)
}
