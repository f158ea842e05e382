package com.mibefen.sdk.engine.mediators.adcolony.interstitial;

/**
 * Stands for an AdColony interstitial in MibeFen's calls: AdColony hands its ad to the listener, so
 * MibeFen keeps this marker and the app registers the returned listener with AdColony.
 */
public class AdColonyInterstitialWrapper {
    /**
     * Holds no state. It only marks the ad until AdColony hands the real one to the listener.
     */
    public AdColonyInterstitialWrapper() {
    }
}
