package com.mbridge.msdk.out;

import android.content.Context;
import android.content.Intent;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

/**
 * Stand-in for the Mintegral SDK (not the real SDK): the older interstitial, holding the campaign
 * it is given.
 */
public class MBInterstitialHandler {
    private final Context context;
    private MBAdContent ad;

    public MBInterstitialHandler(Context context) {
        this.context = context;
    }

    public void load(CampaignEx campaign) {
        ad = new MBAdContent(context, campaign);
    }

    public void show() {
        MBRewardVideoActivity.showing = ad;
        context.startActivity(new Intent(context, MBRewardVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
