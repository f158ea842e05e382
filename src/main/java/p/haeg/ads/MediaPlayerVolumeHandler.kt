/*
 * Mutes a MediaPlayer found inside an ad's media object and reports the player's duration.
 * muteSource starts an extraction for a MediaPlayer, using the config's md value as path prefixes.
 * The result mutes the player at once if it is playing, or waits for the first rendered video
 * frame; when no player is found, the object goes to AudioTrackMediaSource instead. release
 * cancels the extraction job.
 */
package p.haeg.ads

import android.media.MediaPlayer
import com.mibefen.sdk.configuration.model.adnetworks.RefPlayerConfigAdNetworksDetails
import kotlinx.coroutines.Dispatchers

class MediaPlayerVolumeHandler(reflectionId: AdObjectType) :
    ExtractionLauncher(Dispatchers.Default, Dispatchers.Main, reflectionId), AdMediaSource {

    override fun muteSource(mediaObject: Any?, config: RefPlayerConfigAdNetworksDetails?, callback: PlayerInfoCallback) {

        // When muting is disabled or mediaObject is null, nothing happens and the callback is
        // never called.
        if (!AdSdkMuteHelper.isMutingEnabled()) return

        mediaObject?.let { mediaObject ->

            val effectiveConfig = config ?: RefPlayerConfigAdNetworksDetails()

            val pathPrefixes = effectiveConfig.md

            launchExtraction(MediaPlayer::class.java, mediaObject, pathPrefixes) { mediaPlayerObject: MediaPlayer? ->
                if (mediaPlayerObject == null) {
                    // no MediaPlayer found, hand the object over to the fallback source
                    val originalVolumeHandler =
                        AudioTrackMediaSource(reflectionId)
                    originalVolumeHandler.muteSource(mediaObject, config, callback)
                } else if (mediaPlayerObject.isPlaying) {
                    mutePlayer(mediaPlayerObject)
                    reportDuration(callback, mediaPlayerObject.duration.toLong())
                } else {
                    // This replaces any info listener already set on the player. Returning false
                    // leaves the event unhandled.
                    mediaPlayerObject.setOnInfoListener { mp: MediaPlayer, what: Int, _ ->
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            mutePlayer(mp)
                            reportDuration(callback, mp.duration.toLong())
                        }
                        false
                    }
                }
            }
        }
    }

    fun mutePlayer(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.setVolume(0f, 0f)
        Logger2.logInfo("Muted MediaPlayer", true)
    }

    fun reportDuration(callback: PlayerInfoCallback, duration : Long) {
        // The mute state is reported as Unknown even though the volume was just set to zero.
        callback.onPlayerInfo(PlayerInfo(MuteState.Unknown, true, duration))
    }

    override fun release() {
        cancelJob()
    }
}
