package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.foundation.entity.CampaignEx;

/**
 * Stand-in for the Mintegral SDK (not the real SDK): a banner view showing the campaign it is given
 * in a WebView and reporting to its listener.
 */
public class MBBannerView extends FrameLayout {
    private BannerAdListener listener;
    private MBAdContent ad;

    public MBBannerView(Context context) {
        super(context);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load(CampaignEx campaign) {
        ad = new MBAdContent(getContext(), campaign);
        removeAllViews();
        addView(ad.webView);
        if (listener != null) {
            listener.onLoadSuccessed(ad.ids);
            listener.onLogImpression(ad.ids);
        }
    }

    public void click() {
        if (listener != null) {
            listener.onClick(ad.ids);
        }
    }

    public void close() {
        if (listener != null) {
            listener.onCloseBanner(ad.ids);
        }
    }
}
