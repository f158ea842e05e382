package com.mibefen.sdk.engine;

import androidx.annotation.Nullable;

/**
 * Why an ad was blocked. The block list names a reason by its code ("1#<code>").
 */
public enum AdBlockReason {
    /**
     * The block list names reasons by these codes. Changing a code changes which reason a list
     * entry maps to.
     */
    MALWARE(1),
    PHISHING(2),
    AUTO_REDIRECT(3),
    ADULT_CONTENT(4),
    DECEPTIVE_CONTENT(5),
    OFFENSIVE_CONTENT(6),
    AUDIO_AUTO_PLAY(7),
    HEAVY_AD(8),
    POLICY_VIOLATION(9),
    COMPETITOR_AD(10),
    DEBUG_BLOCK(11),
    APP_EXPERIENCE_FORCE_CLOSE_AD(12);

    private final int code;

    AdBlockReason(int code) {
        this.code = code;
    }

    /** The reason with this code, or null for an unknown or null code. */
    @Nullable
    public static AdBlockReason valueOf(@Nullable Integer code) {
        if (code == null) return null;
        for (AdBlockReason reason : values()) {
            if (reason.code == code) return reason;
        }
        return null;
    }
}
