// Stand-in for Google Play services' ProviderInstaller: the JVM's own security provider is already in place,
// so the listener hears at once that it is installed.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;

public class ProviderInstaller {
    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    public static void installIfNeededAsync(Context context, ProviderInstallListener listener) {
        // Never reports failure here; the real installer can.
        listener.onProviderInstalled();
    }
}
