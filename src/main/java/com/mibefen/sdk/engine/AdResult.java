package com.mibefen.sdk.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The verdict on one ad: its state and the reasons it was blocked.
 */
public class AdResult {

    @NonNull
    private AdStateResult adStateResult;
    @NonNull
    private final List<AdBlockReason> reasons = new ArrayList<>();

    public AdResult(@NonNull AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    @NonNull
    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    /** Moves to the given state when it is stronger than the current one. */
    public void changeAdStateIfNeeded(@NonNull AdStateResult state) {
        // States only get stronger. Once BLOCKED, a later VERIFIED or UNKNOWN leaves it BLOCKED.
        adStateResult = AdStateResult.getMergedStateResult(adStateResult, state);
    }

    public void addReason(@Nullable AdBlockReason reason) {
        // Null reasons are dropped, so getReasons never holds a null element.
        if (reason != null) reasons.add(reason);
    }

    @NonNull
    public AdBlockReason[] getReasons() {
        // Returns a new array each call, so changing it leaves the stored reasons as they are.
        return reasons.toArray(new AdBlockReason[0]);
    }
}
