package com.inmobi.ads;

import org.json.JSONObject;

/**
 * Stand-in for the InMobi SDK (not the real SDK): the meta info an ad load reports.
 */
public class AdMetaInfo {
    private final String creativeId;
    private final JSONObject bidInfo;

    public AdMetaInfo(String creativeId, JSONObject bidInfo) {
        this.creativeId = creativeId;
        this.bidInfo = bidInfo;
    }

    public JSONObject getBidInfo() {
        return bidInfo;
    }

    public String getCreativeID() {
        return creativeId;
    }
}
