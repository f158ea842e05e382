// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager): the SDK's global settings.
package com.google.android.gms.ads;

public class MobileAds {
    private static boolean appMuted;

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static VersionInfo getVersion() {
        // Returns a fixed version. The real SDK reports its own.
        return new VersionInfo(23, 0, 0);
    }
}
