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

    /** The kind of ad (an IronSource.AD_UNIT name), or null when none is named. */
    public String getAdUnit() {
        return data.has("adUnit") ? data.optString("adUnit") : null;
    }

    /** The placement the impression was shown in, or null when none is named. */
    public String getPlacement() {
        return data.has("placement") ? data.optString("placement") : null;
    }
}
