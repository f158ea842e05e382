package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Keeps when the current SDK session's initialisation started and when the session began.
 */
object SessionTracker {

    @Volatile
    var initStartTime = 0L

    @Volatile
    var sessionStartTime = 0L

    @Suppress("UNUSED_PARAMETER")
    fun start(dispatcher: CoroutineDispatcher) {
        // The dispatcher is not used; only the session start is set here.
        sessionStartTime = System.currentTimeMillis()
    }
}
