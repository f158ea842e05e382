// Stand-in for the ironSource SDK (com.ironsource.mediationsdk.IronSource): only the members the code calls.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.content.Intent;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.sdk.controller.ControllerActivity;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {
    /** The kinds of ad an impression can come from. */
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final CopyOnWriteArrayList<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Shows a rewarded video: ControllerActivity is started with the ad's HTML and the ad server's
     * answer (text); it tells the rewarded video listener when it opens and closes.
     */
    public static void showRewardedVideo(Context context, String html, String serverResponse, String adNetwork) {
        // The real showRewardedVideo takes at most a placement name and plays an ad the SDK
        // loaded; here the caller passes the creative.
        show(context, html, serverResponse, adNetwork, true);
    }

    /** Shows an interstitial the same way; the interstitial listener hears it. */
    public static void showInterstitial(Context context, String html, String serverResponse, String adNetwork) {
        show(context, html, serverResponse, adNetwork, false);
    }

    private static void show(Context context, String html, String serverResponse, String adNetwork, boolean rewarded) {
        context.startActivity(new Intent(context, ControllerActivity.class)
                .putExtra(ControllerActivity.EXTRA_HTML, html)
                .putExtra(ControllerActivity.EXTRA_RESPONSE, serverResponse)
                .putExtra(ControllerActivity.EXTRA_NETWORK, adNetwork)
                .putExtra(ControllerActivity.EXTRA_REWARDED, rewarded)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Called by ControllerActivity when the ad is on screen. */
    public static void onAdOpened(boolean rewarded, String adNetwork) {
        JSONObject data = new JSONObject();
        try {
            data.put("adNetwork", adNetwork);
            // Only adNetwork and adUnit are set; real impression data also carries revenue and
            // more.
            data.put("adUnit", (rewarded ? AD_UNIT.REWARDED_VIDEO : AD_UNIT.INTERSTITIAL).toString());
        } catch (Exception ignored) {
        }
        notifyImpression(new ImpressionData(data));
        if (rewarded && rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdOpened();
        if (!rewarded && interstitialListener != null) interstitialListener.onInterstitialAdOpened();
    }

    /** Called by ControllerActivity when the ad is closed. */
    public static void onAdClosed(boolean rewarded) {
        if (rewarded && rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdClosed();
        if (!rewarded && interstitialListener != null) interstitialListener.onInterstitialAdClosed();
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    /** Called by the stand-in's ads when an impression is recorded. */
    static void notifyImpression(ImpressionData data) {
        for (ImpressionDataListener l : impressionListeners) {
            l.onImpressionSuccess(data);
        }
    }
}
