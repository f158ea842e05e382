package p.haeg.ads;

/**
 * Status of the background initialisation reported to a ProviderCallback.
 */
public enum AdSdkProvider {
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE_AND_STOP
}
