// Stand-in for the AppLovin MAX SDK: a loaded MAX ad.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    String getCreativeId();

    String getAdUnitId();

    String getNetworkPlacement();

    String getNetworkName();

    MaxAdWaterfallInfo getWaterfall();

    double getRevenue();

    AppLovinSdkUtils.Size getSize();

    MaxNativeAd getNativeAd();
}
