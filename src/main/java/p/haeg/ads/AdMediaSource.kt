package p.haeg.ads

import com.mibefen.sdk.configuration.model.adnetworks.RefPlayerConfigAdNetworksDetails

/**
 * A full-screen ad's media player that the SDK mutes: the player is found by reflection from the
 * ad's object and what was seen is handed to the callback.
 */
interface AdMediaSource {
    /**
     * The media object and config may be null. Results come back through the callback, not a
     * return value.
     */
    fun muteSource(mediaObject: Any?, config: RefPlayerConfigAdNetworksDetails?, callback: PlayerInfoCallback)

    fun release()
}

/** Receives what was seen of a player when it was muted. */
fun interface PlayerInfoCallback {
    fun onPlayerInfo(playerInfo: PlayerInfo)
}
