// Stand-in for the ironSource SDK's impression data.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject data;

    public ImpressionData(JSONObject data) {
        this.data = data;
    }

    /** The network that served the impression, or null when none is named. */
    public String getAdNetwork() {
        return data.has("adNetwork") ? data.optString("adNetwork") : null;
    }
}
