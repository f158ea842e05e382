// Stand-in for the AppLovin MAX SDK: a MAX ad served by one mediated network, rendering the creative
// the caller gives it in an AppLovinAdView (a real WebView).
package com.applovin.impl.mediation;

import android.content.Context;
import android.os.Bundle;

import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNativeAd;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.Collections;

public class MaxAdImpl implements MaxAd {
    private final String adUnitId;
    private final String creativeId;
    private final String networkName;
    private final MaxAdWaterfallInfo waterfall;
    private final AppLovinSdkUtils.Size size;
    private final AppLovinSdk sdk;
    private final AppLovinAd ad;
    private final AppLovinAdView adView;
    private final MaxNativeAd nativeAd;

    /**
     * Loads a MAX ad: the network named networkName (through adapterClassName) served creativeId
     * with the given HTML; the network's credentials carry the ad unit as its placement.
     */
    public MaxAdImpl(Context context, String adUnitId, String networkName, String adapterClassName, String creativeId, String html, boolean isNative) {
        long start = System.currentTimeMillis();
        this.adUnitId = adUnitId;
        this.creativeId = creativeId;
        this.networkName = networkName;
        sdk = AppLovinSdk.getInstance(context);
        ad = new AppLovinAd(adUnitId, creativeId, html);
        sdk.setCurrentAd(ad);
        adView = new AppLovinAdView(context, ad);
        nativeAd = isNative ? new MaxNativeAd(adView) : null;
        size = new AppLovinSdkUtils.Size(320, 50);
        Bundle credentials = new Bundle();
        credentials.putString("placement_id", adUnitId);
        MaxNetworkResponseInfo response = new MaxNetworkResponseInfo(new MaxMediatedNetworkInfo(networkName, adapterClassName), MaxNetworkResponseInfo.AdLoadState.AD_LOADED, credentials);
        waterfall = new MaxAdWaterfallInfo(Collections.singletonList(response), System.currentTimeMillis() - start);
    }

    public AppLovinAdView getAdView() {
        return adView;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Gives the MAX ad unit id, where MAX gives the mediated network's own placement id.
     */
    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return networkName;
    }

    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    /**
     * Stand-in ads are served without an auction, so they earn nothing.
     */
    @Override
    public double getRevenue() {
        return 0;
    }

    /**
     * Fixed at 320x50 for every ad, native and full-screen included; MAX reports each ad's own
     * size.
     */
    @Override
    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    @Override
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
