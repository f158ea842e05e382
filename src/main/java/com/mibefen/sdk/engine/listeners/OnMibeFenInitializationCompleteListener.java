package com.mibefen.sdk.engine.listeners;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.InitializationFailureReason;

/**
 * Tells the app whether MibeFen.initialize accepted its call.
 */
public interface OnMibeFenInitializationCompleteListener {
    void onSuccess();

    /**
     * reason tells why the call was not accepted.
     */
    void onFailure(@NonNull InitializationFailureReason reason);
}
