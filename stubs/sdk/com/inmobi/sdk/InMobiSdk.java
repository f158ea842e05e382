package com.inmobi.sdk;

/**
 * Stand-in for the InMobi SDK (not the real SDK): only what the project calls.
 */
public final class InMobiSdk {
    public static String getVersion() {
        // Fixed value here; the real call gives the linked SDK's version.
        return "10.7.0";
    }
}
