package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for the Fyber Inneractive SDK (not the real SDK): only what the project calls.
 */
public final class InneractiveAdManager {
    public static String getVersion() {
        // Returns a fixed version. The real SDK reports its own.
        return "8.2.0";
    }
}
