package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

/**
 * Stand-in for the Mintegral SDK (not the real SDK): the bidding flavour of the interstitial video.
 */
public class MBBidInterstitialVideoHandler extends MBInterstitialVideoHandler {
    public MBBidInterstitialVideoHandler(Context context) {
        super(context);
    }
}
