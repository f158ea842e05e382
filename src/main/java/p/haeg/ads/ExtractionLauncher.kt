package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base class for ad extraction pipelines that share the same background→callback dispatch logic.
 *
 * [launchExtraction] looks the object up via [AdObjectFinder.findAdObjectCached] on the background
 * dispatcher and hands the result to the callback on the callback dispatcher.
 */
abstract class ExtractionLauncher(
    val backgroundDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val reflectionId: AdObjectType,
) {

    /**
     * Holds only the most recently launched extraction, so cancelJob reaches just that one.
     */
    protected var job: Job? = null

    fun <T> launchExtraction(
        extract: Class<T>,
        fromObject: Any,
        id: Int,
        callback: (T?) -> Unit,
    ) {
        // A new launch replaces the stored job without cancelling the previous one, so earlier
        // extractions can still deliver.
        job = GlobalScope.launch(
            backgroundDispatcher + CommonUtils.coroutineExceptionHandler,
        ) {
            // Stops before the lookup if the job was cancelled before it started running.
            ensureActive()
            val result = AdObjectFinder.findAdObjectCached(reflectionId, extract, fromObject, id)
            // The callback always runs on the callback dispatcher, including when the result is
            // null.
            withContext(callbackDispatcher) {
                callback(result)
            }
        }
    }

    fun cancelJob() {
        job?.cancel()
        // Clearing the reference makes a repeated call do nothing.
        job = null
    }
}
