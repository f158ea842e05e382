// Stand-in for the AppLovin MAX SDK: the waterfall a MAX ad was loaded through.
package com.applovin.mediation;

import java.util.List;

public class MaxAdWaterfallInfo {
    private final List<MaxNetworkResponseInfo> networkResponses;
    private final long latencyMillis;

    public MaxAdWaterfallInfo(List<MaxNetworkResponseInfo> networkResponses, long latencyMillis) {
        this.networkResponses = networkResponses;
        this.latencyMillis = latencyMillis;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }
}
