package com.fyber.fairbid.ads.banner;

/**
 * Stand-in for the Fyber FairBid SDK (not the real SDK): a banner failure.
 */
public class BannerError {
    public final String message;

    public BannerError(String message) {
        this.message = message;
    }
}
