package com.mbridge.msdk.playercommon.exoplayer2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mintegral SDK's bundled player (not the real SDK): keeps volume and play state
 * and tells its listeners when it becomes ready.
 */
public class SimpleExoPlayer implements Player {
    private final long duration;
    private final List<Player.DefaultEventListener> listeners = new ArrayList<>();
    private float volume = 1f;
    private boolean playing;

    public SimpleExoPlayer(long duration) {
        this.duration = duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return duration;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void addListener(Player.DefaultEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Reports STATE_READY at once in this stub, unlike ExoPlayer, which reports ready only once it
     * can play.
     */
    public void play() {
        playing = true;
        for (Player.DefaultEventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(true, STATE_READY);
        }
    }
}
