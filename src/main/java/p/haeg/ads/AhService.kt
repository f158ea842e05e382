package p.haeg.ads

/**
 * A config service the synchronizer runs: loads its config while enabled, and tells how long to
 * wait before the next pass.
 */
interface AhService {
    /**
     * A service that loads only once turns this off in release.
     */
    fun isEnabled(): Boolean

    suspend fun load()

    /** Called once the service's load has been started; a service that loads only once disables itself here. */
    fun release()

    /** Milliseconds until the next pass; zero or less means no wish. */
    fun duration(): Long
}
