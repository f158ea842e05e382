// Stand-in for the AppLovin SDK: one served ad, holding the ad server's response and its ad entry.
package com.applovin.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLovinAd {
    /** The ad server's response: {"zone_id", "ads": [ad]}. */
    private final JSONObject response;
    /** The served ad entry: {"ad_id", "html"} and, for VAST / video ads, "xml" / "video". */
    private final JSONObject ad;

    public AppLovinAd(String zoneId, String adId, String html) {
        this(zoneId, adId, html, null, null);
    }

    public AppLovinAd(String zoneId, String adId, String html, String vastXml, String videoUrl) {
        try {
            ad = new JSONObject().put("ad_id", adId).put("html", html).putOpt("xml", vastXml).putOpt("video", videoUrl);
            response = new JSONObject().put("zone_id", zoneId).put("ads", new JSONArray().put(ad));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getHtml() {
        return ad.optString("html");
    }
}
