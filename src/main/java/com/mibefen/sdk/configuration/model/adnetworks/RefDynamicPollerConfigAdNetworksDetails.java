package com.mibefen.sdk.configuration.model.adnetworks;

/**
 * Gson model of a "dpc" block: how a poller waits for an ad view (first delay, total timeout,
 * factor applied to each next wait).
 */
public class RefDynamicPollerConfigAdNetworksDetails {

    /**
     * These defaults stay when the JSON omits the keys. As the class describes, waits of 100, 200,
     * 400 and 800 ms all fit within 5000 ms.
     */
    public long initialDelayMS = 100;
    public long timeoutMS = 5000;
    public int delayMultiplayer = 2;

    public long getInitialDelayMS() {
        return initialDelayMS;
    }

    public long getTimeoutMS() {
        return timeoutMS;
    }

    public int getDelayMultiplayer() {
        return delayMultiplayer;
    }
}
