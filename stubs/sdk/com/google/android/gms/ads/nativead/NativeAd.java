// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager): a native ad: its assets and the ad server's JSON, as given by whoever loads it.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the SDK's abstract NativeAd, which only an ad load creates, this one is built from JSON,
 * and each getter reads one asset, giving null when it is missing.
 */
public class NativeAd {
    /** A native ad's image. */
    public abstract static class Image {
        /**
         * The SDK's Image also has getDrawable() and getScale(); this one has only getUri().
         */
        public abstract Uri getUri();
    }

    private final ResponseInfo responseInfo;
    private final JSONObject assets;
    private final JSONObject adData;

    /** assetsJson: "headline", "body", "callToAction", "advertiser", "store", "price", "starRating", "icon" (uri), "images" (uris). */
    public NativeAd(String assetsJson, String adDataJson, ResponseInfo responseInfo) throws JSONException {
        this.assets = new JSONObject(assetsJson);
        this.adData = adDataJson != null ? new JSONObject(adDataJson) : null;
        this.responseInfo = responseInfo;
    }

    static Image image(String uri) {
        return uri == null ? null : new Image() {
            @Override
            public Uri getUri() {
                return Uri.parse(uri);
            }
        };
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public Image getIcon() {
        return image(assets.optString("icon", null));
    }

    public String getAdvertiser() {
        return assets.optString("advertiser", null);
    }

    public String getBody() {
        return assets.optString("body", null);
    }

    public String getCallToAction() {
        return assets.optString("callToAction", null);
    }

    public String getHeadline() {
        return assets.optString("headline", null);
    }

    public String getPrice() {
        return assets.optString("price", null);
    }

    public String getStore() {
        return assets.optString("store", null);
    }

    public Double getStarRating() {
        return assets.has("starRating") ? assets.optDouble("starRating") : null;
    }

    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        JSONArray uris = assets.optJSONArray("images");
        for (int i = 0; uris != null && i < uris.length(); i++) images.add(image(uris.optString(i)));
        return images;
    }
}
