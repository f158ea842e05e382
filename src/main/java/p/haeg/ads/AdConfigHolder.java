package p.haeg.ads;

/**
 * Thrown when an ad cannot be wrapped because the app passed the wrong objects for its SDK.
 */
public class AdConfigHolder extends Exception {
    public AdConfigHolder(String message) {
        super(message);
    }
}
