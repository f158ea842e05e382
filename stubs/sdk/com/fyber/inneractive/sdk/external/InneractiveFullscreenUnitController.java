package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for the Fyber Inneractive SDK (not the real SDK): the full-screen unit of a spot.
 */
public class InneractiveFullscreenUnitController {
    private final String spotId;

    public InneractiveFullscreenUnitController(String spotId) {
        this.spotId = spotId;
    }

    public boolean isAvailable() {
        return spotId != null;
    }
}
