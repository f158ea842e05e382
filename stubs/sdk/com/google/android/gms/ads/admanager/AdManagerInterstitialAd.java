// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager): a Google Ad Manager interstitial.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import org.json.JSONException;

public class AdManagerInterstitialAd extends InterstitialAd {
    protected AdManagerInterstitialAd(Context context, String adUnitId, String html, String adDataJson, ResponseInfo responseInfo) throws JSONException {
        super(context, adUnitId, html, adDataJson, responseInfo);
    }

    /** Loads an ad with the creative given (html; the ad server's JSON may be null); the callback hears the result. */
    public static void load(Context context, String adUnitId, String html, String adDataJson, ResponseInfo responseInfo, AdManagerInterstitialAdLoadCallback callback) {
        try {
            // Calls back synchronously, unlike the real SDK, which calls back after fetching the
            // ad.
            callback.onAdLoaded(new AdManagerInterstitialAd(context, adUnitId, html, adDataJson, responseInfo));
        } catch (JSONException e) {
            callback.onAdFailedToLoad(new LoadAdError(3, e.getMessage()));
        }
    }
}
