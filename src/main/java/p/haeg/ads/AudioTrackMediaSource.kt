/*
 * Mutes an AudioTrack that a background search finds inside the ad's object, then tells the
 * callback what it found. muteSource starts the search through ExtractionLauncher using the player
 * config's depth. release cancels that search.
 */
package p.haeg.ads

import android.media.AudioTrack
import com.mibefen.sdk.configuration.model.adnetworks.RefPlayerConfigAdNetworksDetails
import kotlinx.coroutines.Dispatchers

/**
 * Mutes the AudioTrack found by reflection in the ad's object (the fallback when no MediaPlayer is
 * found).
 */
class AudioTrackMediaSource(reflectionId: AdObjectType) :
    ExtractionLauncher(Dispatchers.Default, Dispatchers.Main, reflectionId), AdMediaSource {

    override fun muteSource(mediaObject: Any?, config: RefPlayerConfigAdNetworksDetails?, callback: PlayerInfoCallback) {
        if (!AdSdkMuteHelper.isMutingEnabled()) return
        mediaObject ?: return
        // A null config falls back to default player details, so the search uses the default md.
        val depth = (config ?: RefPlayerConfigAdNetworksDetails()).md
        launchExtraction(AudioTrack::class.java, mediaObject, depth) { audioTrack: AudioTrack? ->
            if (audioTrack == null) {
                callback.onPlayerInfo(PlayerInfo(MuteState.Unknown, false))
            } else {
                // The play state is read before muting. PLAYSTATE_PLAYING gives UnMuted, because
                // sound was on and is now off; any other state gives Unknown. The second
                // PlayerInfo argument is true only when a track was found.
                val wasPlaying = audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING
                audioTrack.setVolume(0f)
                Logger2.logInfo("Muted AudioTrack", true)
                callback.onPlayerInfo(PlayerInfo(if (wasPlaying) MuteState.UnMuted else MuteState.Unknown, true))
            }
        }
    }

    override fun release() {
        cancelJob()
    }
}
