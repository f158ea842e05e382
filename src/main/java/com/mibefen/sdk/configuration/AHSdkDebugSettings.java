package com.mibefen.sdk.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug settings of AHSdkConfiguration: with debug on, blockAll blocks every ad and blockDomains
 * blocks ads showing any of these domains.
 */
public class AHSdkDebugSettings {

    private final boolean debug;
    private final boolean blockAll;
    @NonNull
    private final List<String> blockDomains;

    public AHSdkDebugSettings(boolean debug, boolean blockAll, @Nullable List<String> blockDomains) {
        this.debug = debug;
        this.blockAll = blockAll;
        // A null list becomes a new empty list, so getBlockDomains never returns null. A non-null
        // list is kept as given, not copied.
        this.blockDomains = blockDomains == null ? new ArrayList<>() : blockDomains;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isBlockAll() {
        return blockAll;
    }

    @NonNull
    public List<String> getBlockDomains() {
        return blockDomains;
    }
}
