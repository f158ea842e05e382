/*
 * Tracks a Fyber rewarded ad on top of BaseAdAdapter, with an audio track media source for its
 * MRAID content. It takes its WebView and player settings from the Fyber rewarded config, wraps
 * the ad in a FyberRewardedAdapter bound to the spot manager, searches the spot for its WebView
 * once the ad loads, and reports the current activity when the ad view is attached.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class FyberRewardedAdapter2 extends BaseAdAdapter {
    public RewardedConfig3 rewardedAd;
    public final FyberAdSpotManager spotProvider;

    public FyberRewardedAdapter2(
            @NonNull AdEventReporter context,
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
                new AudioTrackMediaSource(AdObjectType.FYBER_REWARDED_MRAID_AUDIO_TRACK)
                , false);

        // Both fields are set before loadAd runs, since bindAdInfo reads spotProvider and the load
        // callbacks read rewardedAd.
        this.spotProvider = spotProvider;
        initRewardedAd();
        loadAd(adObject, adRequestInfo, AdListener2.REWARDED_AD_MRAID, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object object, AdRequestInfo adRequestInfo) {
        this.adSource = new FyberRewardedAdapter(object, adRequestInfo, spotProvider);
    }

    @Override
    public void onAdLoaded(@Nullable Object context) {
        // Without a spot there is no view to search, so the WebView lookup is skipped.
        if (spotProvider.getSpot() == null)
            return;

        // Looks up the ad spot's WebView and hands it to the base adapter's WebView handler
        AdObjectFinder.findAdObjectAsync(
                AdObjectType.FYBER_REWARDED_WEBVIEW,
                WebView.class, spotProvider.getSpot(),
                rewardedAd.getWvConfig().getActualMd(this.adSource.getMediationSdk(), AdFormat.REWARDED),
                webViewAdManager::onWebViewFound

        );
    }

    @Override
    public void onAdViewAttached(@Nullable Object ad) {
        super.onAdViewAttached(ad);
        // The current activity is passed both to the wrapped adapter and to the display
        // controller.
        Activity activity = ReflectionUtils.getCurrentActivity();
        adSource.onAdLoaded(activity);

        displayController.onActivityChanged(activity);
        // The media is muted after the activity is tracked, when there is a media source.
        if (webViewHelper != null) {
            // The result callback is empty; only the muting itself is requested.
            webViewHelper.muteSource(ad, rewardedAd.getPlayerConfig(), playerInfo -> {
            });
        }
    }


    @Override
    public void refresh() {
        // Refresh only clears the wrapped adapter's data; the adapter object is kept.
        adSource.clear();
    }

    public final void initRewardedAd() {
        rewardedAd = (RewardedConfig3) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.REWARDED);
    }
}
