package p.haeg.ads;

/**
 * An enumeration to define permission states.
 */
public enum PermissionState {


    /**
     * The application is missing the required INTERNET permission.
     */
    MISSING_INTERNET_PERMISSION,

    /**
     * The application is missing the required EXTERNAL_STORAGE permission.
     */
    MISSING_EXTERNAL_STORAGE_PERMISSION,

    /**
     * The application has all the required permissions.
     */

    HAVE_ALL_PERMISSIONS
}
