package p.haeg.ads

data class DynamicPollerStats(
    val polling_durations: MutableList<Long> = mutableListOf(),
) {
    /**
     * Keeps only the newest maxStatsCount samples. With a cap of 3, adding 4 evicts the first
     * value.
     */
    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        if (polling_durations.size > AdapterRegistry.getInstance().maxStatsCount) {
            polling_durations.removeFirst()
        }
    }

    /**
     * The fallback is used only when no duration has been recorded yet.
     */
    fun getAverageDuration(defaultDuration: Long): Long =
        if (polling_durations.isNotEmpty()) {
            polling_durations
                .calculateStdDev()
        } else {
            defaultDuration
        }
}
