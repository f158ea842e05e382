// Stand-in for the ironSource SDK's utilities: the SDK version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        // Fixed value here; the real call gives the linked SDK's version.
        return "7.2.1";
    }
}
