/*
 * Keeps a sliding window of recent polling durations, capped by the adapter manager's
 * maxStatsCount, and averages them.
 */
package p.haeg.ads

data class DynamicPollerStats(
    val polling_durations: MutableList<Long> = mutableListOf(),
) {
    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        if (polling_durations.size > AdapterManager.getInstance().maxStatsCount) {
            // With a cap of 3, adding a fourth duration drops the oldest.
            polling_durations.removeAt(0)
        }
    }

    fun getAverageDuration(defaultDuration: Long): Long =
        if (polling_durations.isNotEmpty()) {
            polling_durations.average().toLong()
        } else {
            defaultDuration
        }
}
