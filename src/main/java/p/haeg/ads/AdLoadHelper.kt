package p.haeg.ads

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Polls content with a growing delay until it returns non-null or maxDuration elapses. With a
 * stats key, the starting delay comes from stored past polling durations. Each start call builds a
 * fresh instance, so the counters below are never shared between polls.
 */
class AdLoadHelper<T> private constructor(
    initialDelayMS: Long,
    private val maxDuration: Long,
    private val delayMultiplier: Int,
    private val pollerDispatcher: CoroutineDispatcher,
    private val callbackDispatcher: CoroutineDispatcher,
    sharedPrefKeyForStats: String?
) {

    companion object {
        /**
         * Starts polling with the provided configurations and initiates the polling process.
         *
         * @param initialDelayMS Initial delay before the first poll attempt.
         * @param maxDurationMS Maximum duration for the polling operation.
         * @param delayMultiplayer Number of polls after which the delay is doubled.
         * @param pollerDispatcher Dispatcher for coroutine polling execution.
         * @param callbackDispatcher Dispatcher for invoking the callback.
         * @param sharedPrefKeyForStats Key for saving polling duration statistics.
         * @param content Content to be polled.
         * @param callback Callback to be invoked with the polled content.
         */
        fun <T> start(
            initialDelayMS: Long,
            maxDurationMS: Long,
            delayMultiplayer: Int,
            pollerDispatcher: CoroutineDispatcher,
            callbackDispatcher: CoroutineDispatcher,
            sharedPrefKeyForStats: String?,
            content: () -> T?,
            callback: (T?) -> Unit
        ) {
            AdLoadHelper<T>(
                initialDelayMS,
                maxDurationMS,
                delayMultiplayer,
                pollerDispatcher,
                callbackDispatcher,
                sharedPrefKeyForStats
            ).poll(content, callback)
        }

        /**
         * Starts polling with the provided configurations and initiates the polling process.
         *
         * @param initialDelayMS Initial delay before the first poll attempt.
         * @param maxDurationMS Maximum duration for the polling operation.
         * @param delayMultiplayer Number of polls after which the delay is doubled.
         * @param sharedPrefKeyForStats Key for saving polling duration statistics.
         * @param content Content to be polled.
         * @param callback Callback to be invoked with the polled content.
         */
        fun <T> start(
            initialDelayMS: Long,
            maxDurationMS: Long,
            delayMultiplayer: Int,
            sharedPrefKeyForStats: String?,
            content: () -> T?,
            callback: (T?) -> Unit
        ) {
            AdLoadHelper<T>(
                initialDelayMS,
                maxDurationMS,
                delayMultiplayer,
                Dispatchers.Default,
                Dispatchers.Default,
                sharedPrefKeyForStats
            ).poll(content, callback)
        }
    }

    /**
     * Counts polls that returned null. Every delayMultiplier-th one doubles the delay.
     */
    private var pollCount = 0
    private var currentDelay: Long = initialDelayMS
    private var stats: DynamicPollerStats? = null
    private var statsKey: String? = null

    init {
        if (sharedPrefKeyForStats != null)
            // The prefix keeps these stats apart from other stored values, and each caller key
            // gets its own history.
            statsKey = "dynamic_poller_durations_" + sharedPrefKeyForStats
    }

    fun poll(content: () -> T?, callback: (T?) -> Unit) {
        GlobalScope.launch(pollerDispatcher + CommonUtils.coroutineExceptionHandler) { // Run polling in a coroutine
            // The cap leaves room for a poll before the timeout. For example, with maxDuration
            // 3000 and a stored average of 5000, the first poll waits 2900.
            currentDelay = minOf(resolveDelay(), maxDuration - 100)
            Logger2.log("Polling started: ${Thread.currentThread()}, delay: $currentDelay")
            val (result, duration) = measureContent(content)
            withContext(callbackDispatcher) {
                // The result is null when every poll returned null or the timeout hit.
                callback(result as T?)
            }
            // This runs only after the callback has returned.
            savePollingDuration(duration)
        }
    }

    private fun resolveDelay(): Long {
        val key = statsKey
        return if (key.isNullOrBlank()) {
            currentDelay
        } else {
            // If nothing is stored, the stored text cannot be parsed, or getAverageDuration returns
            // null, stats is replaced by a fresh DynamicPollerStats and the initial delay is kept.
            stats = LocalStorage.getExisting().getString(key, null)
                ?.let { runCatching { Gson().fromJson(it, DynamicPollerStats::class.java) }.getOrNull() }
            stats?.getAverageDuration(currentDelay)
                ?: run {
                    stats = DynamicPollerStats()
                    return@run currentDelay
                }
        }
    }

    private fun savePollingDuration(pollingDuration: Long) {
        val key = statsKey
        // A duration of -1 marks a timeout or null result. It is skipped, so only successful polls
        // are recorded.
        if (pollingDuration >= 0 && !key.isNullOrBlank()) {
            stats?.let {
                it.addDuration(pollingDuration)
                val sharePref = Gson().toJson(it)
                LocalStorage.getExisting().putString(key, sharePref)
            }
        }
    }

    private suspend fun measureContent(content: () -> T?): Pair<Any?, Long> {
        val startTime = System.currentTimeMillis()
        val result = pollWithTimeout(content)
        // The duration includes the waits between polls, not just the time spent in content().
        val duration = if (result != null) System.currentTimeMillis() - startTime else -1L
        return Pair(result, duration)
    }

    private suspend fun pollWithTimeout(content: () -> T?): Any? {
        return withTimeoutOrNull(maxDuration) {
            while (this.isActive) {
                // The wait comes before each call, so content() is first tried after the resolved
                // delay, not immediately.
                delay(currentDelay)
                Logger2.log("startPollingWithTimeout, delay: $currentDelay")
                val result = content()
                if (result != null) return@withTimeoutOrNull result

                currentDelay = computeNextDelay(currentDelay, delayMultiplier)
            }
        }
    }

    /**
     * delayMultiplier must not be zero, because % would throw ArithmeticException. With 100 and 3,
     * the delays run 100, 100, 100, 200, 200, 200, 400. A zero delay would stay zero when doubled,
     * so it jumps to pollCount ms instead.
     */
    private fun computeNextDelay(currentDelay: Long, delayMultiplier: Int): Long {
        pollCount++
        return if (pollCount % delayMultiplier == 0) {
            if (currentDelay == 0L) {
                pollCount.toLong()
            } else {
                2 * currentDelay
            }
        } else {
            currentDelay
        }
    }
}
