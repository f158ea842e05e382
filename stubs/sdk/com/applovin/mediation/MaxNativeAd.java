// Stand-in for the AppLovin MAX SDK: the native part of a MAX native ad.
package com.applovin.mediation;

import android.view.View;

public class MaxNativeAd {
    private final View mediaView;

    public MaxNativeAd(View mediaView) {
        this.mediaView = mediaView;
    }

    public View getMediaView() {
        return mediaView;
    }
}
