// Stand-in for the AppLovin MAX SDK: a MAX banner view; a load shows the given creative in a child
// AppLovinAdView and tells the listener the ad loaded and was displayed.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdViewImpl adViewImpl = new MaxAdViewImpl();

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        adViewImpl.adListener = listener;
    }

    /** Loads and shows the creative html, served by networkName through adapterClassName. */
    public void loadAd(String networkName, String adapterClassName, String creativeId, String html) {
        MaxAdImpl ad = new MaxAdImpl(getContext(), adUnitId, networkName, adapterClassName, creativeId, html, false);
        removeAllViews();
        addView(ad.getAdView());
        adViewImpl.loadedAd = ad;
        if (adViewImpl.adListener != null) {
            adViewImpl.adListener.onAdLoaded(ad);
            // MAX does not call onAdDisplayed for banners, but this stub does.
            adViewImpl.adListener.onAdDisplayed(ad);
        }
    }
}
