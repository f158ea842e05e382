package p.haeg.ads

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Base of the report enrichers: runs each (key, producer) pair on the dispatcher, writes the
 * non-null values into the request data ([dispatchEnrichedData]) and then calls the callback once.
 */
abstract class BaseDataEnricher(private val coroutineDispatcher: CoroutineDispatcher) : DataEnricher {

    override fun enrich(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
        enrichData(params, dataEnricherCallback)
    }

    /** Default: nothing to add. */
    open fun enrichData(params: AdRequestData, dataEnricherCallback: DataEnricherCallback) {
        // An override must reach onEnriched itself, directly or through enrich, or the callback is
        // never called.
        dataEnricherCallback.onEnriched(params)
    }

    fun enrich(
        params: AdRequestData,
        dataEnricherCallback: DataEnricherCallback,
        vararg payloads: Pair<AdMarkupType, () -> Any?>
    ) {
        CoroutineScope(coroutineDispatcher + CommonUtils.coroutineExceptionHandler).launch {
            // enricherKeys lists every requested key, including those whose producer gave null or
            // threw.
            val data = EnrichmentCallbackData(params, dataEnricherCallback, payloads.map { it.first })
            val values = ConcurrentHashMap<AdMarkupType, Any>()
            // Producers run one after another on the dispatcher, in the order given.
            payloads.forEach { (key, producer) ->
                // A failing producer leaves its field as it was.
                try {
                    // Null results are skipped, since ConcurrentHashMap holds no null values.
                    producer()?.let { values[key] = it }
                } catch (e: Exception) {
                    e.log()
                }
            }
            // Values are written before the callback, so the callback sees the filled request
            // data.
            dispatchEnrichedData(data.params, data.enricherKeys, values)
            data.callback.onEnriched(data.params)
        }
    }

    fun enrichWithPairs(
        params: AdRequestData,
        dataEnricherCallback: DataEnricherCallback,
        vararg payloads: Pair<AdMarkupType, () -> Any?>
    ) = enrich(params, dataEnricherCallback, *payloads)
}
