/*
 * Pairs an AdJsonBuilder with an AdProvider in two public final fields, also readable through
 * getters; neither value is checked for null.
 */
package p.haeg.ads;

public class AdConfigPair {

    public final AdJsonBuilder adConfig;
    public final AdProvider adWrapper;

    public AdConfigPair(AdJsonBuilder adConfig, AdProvider adWrapper) {
        this.adConfig = adConfig;
        this.adWrapper = adWrapper;
    }

    public AdJsonBuilder getAdConfig() {
        return adConfig;
    }

    public AdProvider getAdWrapper() {
        return adWrapper;
    }
}
