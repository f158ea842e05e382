package com.mibefen.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

/**
 * Gson model of a config block that finds a string (a creative id, an HTML tag) in an ad object;
 * keeps the raw value last found.
 */
public class RefStringConfigAdNetworksDetails extends RefJsonConfigAdNetworksDetails {

    /**
     * The field is transient, so Gson neither reads nor writes it. It is set only at run time, and
     * each new value replaces the last.
     */
    @Nullable
    public transient String cidRawData;

    public void setCidRawData(@Nullable String cidRawData) {
        this.cidRawData = cidRawData;
    }

    @Nullable
    public String getCidRawData() {
        return cidRawData;
    }
}
