package com.mbridge.msdk.out;

/**
 * Stand-in for the Mintegral SDK (not the real SDK): the ids a callback names.
 */
public class MBridgeIds {
    public final String placementId;
    public final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }
}
