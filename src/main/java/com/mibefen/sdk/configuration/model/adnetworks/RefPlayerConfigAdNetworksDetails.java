package com.mibefen.sdk.configuration.model.adnetworks;

/**
 * Gson model of a "player" block: the depth at which an ad's media player is looked for.
 */
public class RefPlayerConfigAdNetworksDetails {

    /**
     * The default is 10, not the 0 of the generic blocks, because this class does not extend them.
     */
    public int md = 10;

    public int getMd() {
        return md;
    }
}
