package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;
import android.content.Intent;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.out.MBAdContent;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

/**
 * Stand-in for the Mintegral SDK (not the real SDK): an interstitial video that keeps the campaign
 * it is given and reports load, show, click and close; show() opens MBRewardVideoActivity.
 */
public class MBInterstitialVideoHandler {
    private final Context context;
    private InterstitialVideoListener listener;
    private MBAdContent ad;

    public MBInterstitialVideoHandler(Context context) {
        this.context = context;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, whose load() takes no argument and fetches asynchronously, this wraps
     * the given campaign, never fails, and reports both load successes at once.
     */
    public void load(CampaignEx campaign) {
        ad = new MBAdContent(context, campaign);
        if (listener != null) {
            listener.onLoadSuccess(ad.ids);
            listener.onVideoLoadSuccess(ad.ids);
        }
    }

    public void show() {
        MBRewardVideoActivity.showing = ad;
        MBRewardVideoActivity.onShown = () -> {
            if (listener != null) {
                listener.onAdShow(ad.ids);
            }
        };
        context.startActivity(new Intent(context, MBRewardVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void click() {
        if (listener != null) {
            listener.onVideoAdClicked(ad.ids);
        }
    }

    public void close() {
        if (listener != null) {
            listener.onVideoComplete(ad.ids);
            listener.onAdClose(ad.ids, new RewardInfo(false));
        }
    }
}
