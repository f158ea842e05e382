// Stand-in for the Vungle SDK: plays full-screen ads.
package com.vungle.warren;

import android.content.Context;
import android.content.Intent;

import com.vungle.warren.model.Advertisement;
import com.vungle.warren.ui.VungleActivity;

public class Vungle {
    /** The ad the next started VungleActivity plays. */
    public static Advertisement pendingAd;
    public static String pendingHtml;
    public static PlayAdCallback pendingCallback;

    /** Plays the ad (its description and HTML) in a VungleActivity, which tells the callback. */
    public static void playAd(Context context, Advertisement advertisement, String html, PlayAdCallback callback) {
        pendingAd = advertisement;
        pendingHtml = html;
        pendingCallback = callback;
        context.startActivity(new Intent(context, VungleActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
