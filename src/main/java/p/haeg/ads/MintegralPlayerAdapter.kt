/*
 * Mutes the video player inside a Mintegral ad and reports its prior mute state and duration. If
 * muting is turned off, nothing happens. If Mintegral's bundled SimpleExoPlayer class is absent,
 * or no player is found in the view, the work goes to AudioTrackMediaSource. Otherwise a player
 * found through launchExtraction is muted at once if playing, or when it first reaches
 * STATE_READY. The callback receives a PlayerInfo whose state reflects the volume before muting.
 */
package p.haeg.ads

import com.mibefen.sdk.configuration.model.adnetworks.RefPlayerConfigAdNetworksDetails
import com.mbridge.msdk.playercommon.exoplayer2.Player
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer
import kotlinx.coroutines.Dispatchers

class MintegralPlayerAdapter(reflectionId: AdObjectType) : ExtractionLauncher(Dispatchers.Default, Dispatchers.Main, reflectionId), AdMediaSource {

    override fun muteSource(view:Any?, config: RefPlayerConfigAdNetworksDetails?, callback: PlayerInfoCallback) {

        if (!AdSdkMuteHelper.isMutingEnabled()) return

        // Checked by name before SimpleExoPlayer is touched, so a host without that class falls
        // back instead of failing.
        if (!AdUtils2.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer")) {
            AudioTrackMediaSource(reflectionId).muteSource(view, config, callback)
            return
        }

        val localConfig = config ?: RefPlayerConfigAdNetworksDetails()

        // A null view returns without invoking the callback.
        if (view == null) return

        launchExtraction(
            SimpleExoPlayer::class.java,
            view,
            localConfig.md
        ) { player ->
            if (player == null) {
                AudioTrackMediaSource(reflectionId).muteSource(view, localConfig, callback)
                return@launchExtraction
            }
            if (player.isPlaying) {
                handlePlayer(player, callback)
            } else {
                // The listener type is checked separately from the player class, because Player
                // may be absent even when SimpleExoPlayer was found.
                if (!AdUtils2.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.Player")) {
                    return@launchExtraction
                }
                try {
                    // The listener stays registered, so every later change into STATE_READY calls
                    // handlePlayer and the callback again.
                    player.addListener(object : Player.DefaultEventListener() {
                        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                            if (playbackState == Player.STATE_READY) {
                                handlePlayer(player, callback)
                            }
                        }
                    })
                } catch (e: Exception) {
                    Logger2.logException(e)
                }
            }
        }
    }

    /**
     * Cancels any pending extraction job; a listener already added to a player is not removed
     * here.
     */
    override fun release() {
        cancelJob()
    }

    private fun handlePlayer(player: SimpleExoPlayer, callback: PlayerInfoCallback) {
        val muteState = checkMuteState(player)
        val duration = player.duration
        dispatchPlaybackState(callback, muteState, duration)
    }

    /**
     * Reports the state before muting. With volume 0.6, the player is set to 0 and UnMuted is
     * returned; with volume 0, Muted is returned and nothing changes.
     */
    private fun checkMuteState(player: SimpleExoPlayer): MuteState {
        return if (player.volume != 0f) {
            player.volume = 0f
            Logger2.log("Muted Mintegral Exoplayer", true)
            MuteState.UnMuted
        } else {
            MuteState.Muted
        }
    }

    private fun dispatchPlaybackState(callback: PlayerInfoCallback, playbackState: MuteState, duration: Long) {
        callback.onPlayerInfo(PlayerInfo(playbackState, true, duration))
    }
}
