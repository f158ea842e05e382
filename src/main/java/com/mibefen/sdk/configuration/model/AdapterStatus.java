package com.mibefen.sdk.configuration.model;

/**
 * Whether the integrated ad network version lies in the range the SDK version supports.
 */
public enum AdapterStatus {
    /**
     * COMPLETE means the adapter version lies within min to max, with both ends included.
     */
    COMPLETE,
    VERSION_MISMATCH
}
