package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Holds at most one loop: each start call cancels the previous job before launching a new one.
 */
private var synchronizerJob: Job? = null

/**
 * Synchronizes configuration by concurrently executing the given [AhService]s.
 *
 * Launches an asynchronous loop that:
 * 1. Executes every enabled [AhService].
 * 2. Waits for all of them to complete.
 * 3. Reports the result to the [AhCallback].
 * 4. Waits for the minimum positive [AhService.duration] of the services.
 * 5. Repeats until the containing coroutine is no longer active.
 *
 * Error Handling:
 * - Any exception in any service is logged, reported as [AdSdkProvider.FAILURE_AND_STOP] and stops the loop.
 */
fun start(
    serviceCoroutineDispatcher: CoroutineDispatcher,
    callbackCoroutineDispatcher: CoroutineDispatcher,
    ahCallback: ProviderCallback,
    vararg ahServices: AhService,
) {
    // Stops any earlier loop so that two loops never report to callbacks at the same time.
    cancelSynchronizer()
    synchronizerJob = GlobalScope.launch(
        serviceCoroutineDispatcher + createExceptionHandler(
            callbackCoroutineDispatcher,
            ahCallback
        )
    )
    {
        // Only the first report of a loop is SUCCESS. Every later pass reports SUCCESS_PERIODIC.
        var result = AdSdkProvider.SUCCESS
        while (isActive) {
            // Reports only after every enabled service has finished. A failure in any service goes
            // to the exception handler and ends the loop.
            awaitAllServices(this, ahServices).awaitAll()
            launchReport(callbackCoroutineDispatcher, ahCallback, result)
            // With no positive duration this is delay(0), so the loop repeats at once.
            delay(getMinDuration(ahServices))
            result = AdSdkProvider.SUCCESS_PERIODIC
        }
    }
}

/**
 * Disabled services get no Deferred at all. An empty array makes awaitAll return at once.
 */
private suspend fun awaitAllServices(
    coroutineScope: CoroutineScope,
    ahServices: Array<out AhService>,
): List<Deferred<Unit>> =
    ahServices.mapNotNull { ahService ->
        if (ahService.isEnabled()) {
            coroutineScope.async {
                ahService.load()
            }.also {
                ahService.release()
            }
        } else null
    }

/**
 * Zero and negative durations are ignored. For durations 0, 30000 and 10000 the result is 10000.
 */
private fun getMinDuration(ahServices: Array<out AhService>): Long =
    ahServices.filter { it.duration() > 0 }
        .map { it.duration() }
        .minOrNull() ?: 0L

/**
 * Callbacks run on their own dispatcher in GlobalScope, so cancelling the loop does not cancel a
 * report already launched.
 */
private fun launchReport(dispatcher: CoroutineDispatcher, callback: ProviderCallback, result: AdSdkProvider) {
    GlobalScope.launch(dispatcher) {
        callback.onResult(result)
    }
}

private fun createExceptionHandler(dispatcher: CoroutineDispatcher, callback: ProviderCallback) =
    CoroutineExceptionHandler { _, exception ->
        exception.log()
        // This final report is launched outside the failed job, so it still reaches the callback
        // after the loop ends.
        launchReport(dispatcher, callback, AdSdkProvider.FAILURE_AND_STOP)
    }

private fun cancelSynchronizer() {
    synchronizerJob?.cancel()
}
