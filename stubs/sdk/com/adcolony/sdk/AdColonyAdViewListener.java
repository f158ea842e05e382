package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK (not the real SDK): banner view callbacks.
 */
public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onClicked(AdColonyAdView ad) {
    }

    public void onClosed(AdColonyAdView ad) {
    }
}
