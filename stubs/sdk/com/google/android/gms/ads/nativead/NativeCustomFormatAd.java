// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager): a custom-format native ad: its named assets and the ad server's JSON, as given by whoever loads it.
package com.google.android.gms.ads.nativead;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCustomFormatAd {
    private final JSONObject assets;
    private final JSONObject adData;

    /** assetsJson: asset name -> text, or -> {"image": uri} for an image asset. */
    public NativeCustomFormatAd(String assetsJson, String adDataJson) throws JSONException {
        this.assets = new JSONObject(assetsJson);
        this.adData = adDataJson != null ? new JSONObject(adDataJson) : null;
    }

    public List<String> getAvailableAssetNames() {
        List<String> names = new ArrayList<>();
        for (Iterator<String> it = assets.keys(); it.hasNext(); ) names.add(it.next());
        return names;
    }

    public CharSequence getText(String assetName) {
        return assets.opt(assetName) instanceof String ? assets.optString(assetName) : null;
    }

    public NativeAd.Image getImage(String assetName) {
        JSONObject asset = assets.optJSONObject(assetName);
        return asset == null ? null : NativeAd.image(asset.optString("image", null));
    }
}
