package com.mibefen.sdk.engine;

import androidx.annotation.NonNull;

/**
 * What the SDK knows of an ad: nothing yet, verified clean, or blocked.
 */
public enum AdStateResult {
    UNKNOWN,
    VERIFIED,
    BLOCKED;

    /** The stronger of two states: BLOCKED over VERIFIED over UNKNOWN. */
    @NonNull
    public static AdStateResult getMergedStateResult(@NonNull AdStateResult first, @NonNull AdStateResult second) {
        // Strength is declaration order, so a new state must be placed by strength. On a tie,
        // first is returned.
        return first.ordinal() >= second.ordinal() ? first : second;
    }
}
