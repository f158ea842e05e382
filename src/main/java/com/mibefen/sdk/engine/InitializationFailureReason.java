/*
 * Lists the reasons initialization can fail, each carrying a fixed message for developers; a
 * reason is handed to the listener's onFailure.
 */
package com.mibefen.sdk.engine;

/**
 * Reasons passed to OnMibeFenInitializationCompleteListener.onFailure; each one has a message for
 * developers.
 */
public enum InitializationFailureReason {
    MISSING_CONTEXT("Missing Context: Please use the activity or application context"),
    MISSING_INTERNET_PERMISSION("Missing Required Internet Permission: Please make sure all required permission added to AndroidManifest.xml"),
    MISSING_EXTERNAL_STORAGE_PERMISSION("Missing Required write external storage Permission: Please make sure all required permission added to AndroidManifest.xml"),
    INVALID_API_KEY("Invalid API Key: You must use a valid API key. For more info, see https://adquality.example"),
    /**
     * Used when the stored client-active flag is false and the key equals the last stored key;
     * initialization still starts background work after reporting it.
     */
    INVALID_ACTIVATION("Invalid activation. You must be active user"),
    MISSING_CONNECTION("No Internet connection"),
    MISSING_WEBVIEW_PACKAGE("Missing WebView package: Please make sure that WebView(https://play.google.com/store/apps/details?id=com.google.android.webview) package is installed.");

    public final String message;

    InitializationFailureReason(String msg) {
        this.message = msg;
    }

    /**
     * Returns the same text as the public message field.
     */
    public String getReadableHumanReason() {
        return message;
    }
}
