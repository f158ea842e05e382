/*
 * Unlike InMobi's interstitial, which fetches its ad over the network and can fail, load() here
 * takes the creative and reports fetch and load success at once; onAdDisplayed waits for
 * InMobiAdActivity's onResume.
 */
package com.inmobi.ads;

import android.content.Context;
import android.content.Intent;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;

import org.json.JSONObject;

/**
 * Stand-in for the InMobi SDK (not the real SDK): a full-screen ad that keeps the creative it is
 * given and reports load, show, click and close to its listener; show() opens InMobiAdActivity.
 */
public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private InterstitialAdEventListener listener;
    private InMobiAdResponse ad;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load(String creativeId, String html, JSONObject bidInfo) {
        ad = new InMobiAdResponse(context, placementId, creativeId, html, bidInfo);
        if (listener != null) {
            listener.onAdFetchSuccessful(this, ad.metaInfo);
            listener.onAdLoadSucceeded(this, ad.metaInfo);
        }
    }

    public void show() {
        InMobiAdActivity.showing = ad;
        InMobiAdActivity.onShown = () -> {
            if (listener != null) {
                listener.onAdDisplayed(this, ad.metaInfo);
            }
        };
        if (listener != null) {
            listener.onAdWillDisplay(this);
        }
        context.startActivity(new Intent(context, InMobiAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void click() {
        if (listener != null) {
            listener.onAdClicked(this, new java.util.HashMap<>());
        }
    }

    public void dismiss() {
        if (listener != null) {
            listener.onAdDismissed(this);
        }
    }
}
