/*
 * Single-instance enum that reports whether the app holds the INTERNET permission, mapping a
 * granted result to HAVE_ALL_PERMISSIONS and any other result to MISSING_INTERNET_PERMISSION.
 * getInternetPermissionStatus returns exactly what checkInternetPermission returns.
 */
package p.haeg.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public enum InternetPermissionChecker {
    INSTANCE;

    public PermissionState checkInternetPermission(@NonNull Context context) {
        int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
        return permissionStatus == PackageManager.PERMISSION_GRANTED
                ? PermissionState.HAVE_ALL_PERMISSIONS
                : PermissionState.MISSING_INTERNET_PERMISSION;
    }

    public PermissionState getInternetPermissionStatus(@NonNull Context context) {
        PermissionState permissionState = checkInternetPermission(context);
        PermissionState missingState = PermissionState.MISSING_INTERNET_PERMISSION;
        return permissionState;
    }
}
