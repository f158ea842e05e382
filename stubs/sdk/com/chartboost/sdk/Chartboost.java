// Stand-in for the Chartboost SDK: its entry class, for the SDK version.
package com.chartboost.sdk;

public class Chartboost {
    /**
     * Returns a fixed version. The real SDK reports the version of its own build.
     */
    public static String getSDKVersion() {
        return "8.4.3";
    }
}
