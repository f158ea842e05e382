package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * Rewarded adapter for Fyber that finds the ad spot's WebView when the ad is shown and verifies
 * the rendered ad.
 */
public class FyberRewardedAdapter2 extends BaseAdAdapter {
    public RewardedConfig3 rewardedAd;
    public final FyberAdSpotManager spotProvider;

    public FyberRewardedAdapter2(
            @NonNull AdContext context,
            @Nullable AHListener listener,
            @Nullable AdCallback callback,
            @NonNull AdRequestInfo adRequestInfo, @NonNull FyberAdSpotManager spotProvider, @NonNull Object adObject) {
        super(
                context,
                listener,
                callback,
                adRequestInfo,
                adObject,
                AdFormat.REWARDED,
                new AudioTrackMediaSource(AdViewType.FYBER_REWARDED_MRAID_AUDIO_TRACK)
                , false);

        this.spotProvider = spotProvider;
        // The config must load before bindAd, since later calls read rewardedAd.
        initRewardedAd();
        bindAd(adObject, adRequestInfo, AdListener2.REWARDED_AD_MRAID, null);
    }

    @Nullable
    @Override
    public String getTrackingId() {
        return null;
    }

    @Override
    public void createAdWrapper(Object object, AdRequestInfo adRequestInfo) {
        this.adapter = new FyberRewardedAdapter(object, adRequestInfo, spotProvider);
    }

    @Override
    public void showAd(@Nullable Object context) {
        // With no ad spot there is nothing to search, so no WebView lookup starts.
        if (spotProvider.getSpot() == null)
            return;

        // Looks up the ad spot's WebView and hands it to the base adapter's WebView handler
        AdObjectFinder.findAdObjectAsync(
                AdViewType.FYBER_REWARDED_WEBVIEW,
                WebView.class, spotProvider.getSpot(),
                rewardedAd.getRewardedConfig().getActualMd(this.adapter.getPlacementSdk(), AdFormat.REWARDED),
                webViewHandler::onWebViewFound

        );
    }

    @Override
    public void onRenderAd(@Nullable Object ad) {
        super.onRenderAd(ad);
        Activity activity = ReflectionUtils.getCurrentActivity();
        adapter.trackView(activity);

        eventReporter.setActivity(activity);
        // Verification runs after the activity is tracked; the verified result is tracked only
        // while the adapter is still set.
        adVerifier.verifyAd(ad, rewardedAd.getAdConfig(), result -> {
            if (getAdapter() != null)
                getAdapter().trackView(result.getResult());
        });
    }


    @Override
    public void destroyAd() {
        // Destroy only refreshes the wrapped adapter; the adapter object is kept.
        adapter.refresh();
    }

    public final void initRewardedAd() {
        rewardedAd = AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
    }
}
