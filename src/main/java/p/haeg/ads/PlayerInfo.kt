/*
 * Holds the starting mute state, whether muting worked, and the duration, which defaults to -1.
 */
package p.haeg.ads

data class PlayerInfo(
    val initialPlaybackState: MuteState,
    val wasAbleToMute: Boolean,
    val duration: Long = -1L
)
