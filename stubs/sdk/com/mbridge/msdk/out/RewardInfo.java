package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral SDK (not the real SDK): the reward a close reports.
 */
public class RewardInfo {
    public final boolean completed;

    public RewardInfo(boolean completed) {
        this.completed = completed;
    }
}
