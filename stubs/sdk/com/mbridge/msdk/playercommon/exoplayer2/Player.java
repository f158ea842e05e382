package com.mbridge.msdk.playercommon.exoplayer2;

/**
 * Stand-in for the Mintegral SDK's bundled player (not the real SDK).
 */
public interface Player {
    int STATE_READY = 3;

    abstract class DefaultEventListener {
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
