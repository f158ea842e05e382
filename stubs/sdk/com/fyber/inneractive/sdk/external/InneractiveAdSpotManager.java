package com.fyber.inneractive.sdk.external;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Fyber Inneractive SDK (not the real SDK): keeps every ad spot by its id until
 * the spot is destroyed.
 */
public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();
    final Map<String, InneractiveAdSpot> spots = new LinkedHashMap<>();

    public static InneractiveAdSpotManager get() {
        return INSTANCE;
    }
}
