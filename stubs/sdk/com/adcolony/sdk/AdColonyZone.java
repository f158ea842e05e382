package com.adcolony.sdk;

/**
 * Stand-in for the AdColony SDK (not the real SDK): a zone a request names.
 */
public class AdColonyZone {
    public final String zoneId;

    public AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }
}
