// Stand-in for the Vungle SDK: a banner. It plays the ad in a VungleBannerView it holds and tells the callback.
package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

import com.vungle.warren.model.Advertisement;
import com.vungle.warren.ui.view.VungleBannerView;

public class VungleBanner extends FrameLayout {
    private final String placementId;
    private PlayAdCallback callback;
    private VungleBannerView bannerView;

    public VungleBanner(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    /** Plays the ad (its description and HTML) in this banner; the callback hears onAdStart and onAdViewed. */
    public void play(Advertisement advertisement, String html, PlayAdCallback callback) {
        this.callback = callback;
        bannerView = new VungleBannerView(getContext(), advertisement, html);
        removeAllViews();
        addView(bannerView);
        if (callback != null) {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        }
    }

    /** The user clicks the banner. */
    public void click() {
        if (callback != null) callback.onAdClick(placementId);
    }
}
