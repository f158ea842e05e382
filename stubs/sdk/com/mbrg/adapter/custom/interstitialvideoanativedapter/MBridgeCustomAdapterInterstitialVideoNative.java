package com.mbrg.adapter.custom.interstitialvideoanativedapter;

import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

/**
 * Stand-in for Mintegral's AdMob custom adapter (not the real adapter): holds the interstitial
 * video handler it mediates.
 */
public class MBridgeCustomAdapterInterstitialVideoNative {
    public final MBInterstitialVideoHandler handler;

    public MBridgeCustomAdapterInterstitialVideoNative(MBInterstitialVideoHandler handler) {
        this.handler = handler;
    }
}
