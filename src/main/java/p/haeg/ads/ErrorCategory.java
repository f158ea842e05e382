package p.haeg.ads;

/**
 * The kind of an SDK event; its lower-case name is sent as the event's "type".
 */
public enum ErrorCategory {
    /**
     * The type sent is the lower-case name, e.g. SDK_EXCEPTION gives sdk_exception, so renaming a
     * constant changes it.
     */
    SDK_EXCEPTION,
    SDK_CRASH,
    APP_CRASH,
    DEBUG,
    PIMP,
    WEBVIEW_MISSING,
    FORCE_CLOSE_AD
}
