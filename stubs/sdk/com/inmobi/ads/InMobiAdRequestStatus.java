package com.inmobi.ads;

/**
 * Stand-in for the InMobi SDK (not the real SDK): a failed request's status.
 */
public class InMobiAdRequestStatus {
    public final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }
}
