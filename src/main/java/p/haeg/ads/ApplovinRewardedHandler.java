/*
 * Verifies AppLovin rewarded VAST ads. The constructor picks a media source that depends on the
 * AppLovin version, stores the VAST loader, loads the AppLovin rewarded config and initializes.
 * When the ad view attaches, it clears old ad info and binds the AppLovin fullscreen activity. It
 * then gives the activity and the VAST XML to the video tracker and content loader, searches for a
 * WebView to track, and asks resourceHolder to mute the media.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.applovin.adview.AppLovinFullscreenActivity;

public class ApplovinRewardedHandler extends BaseVerifiedAd {

    public final String activityName = "com.applovin.adview.AppLovinFullscreenActivity";
    public ApplovinAdapter adapter;
    public final VastAdLoader config;

    public ApplovinRewardedHandler(
            @NonNull AdEventReporter adContext,
            @Nullable AHListener trackingAdapter,
            @Nullable AdCallback callback,
            @NonNull AdRequestInfo params,
            @NonNull VastAdLoader config,
            @NonNull final Object rootView) {

        // Picks AudioTrackMediaSource when the installed AppLovin version is supported, and
        // MediaPlayerVolumeHandler otherwise.
        super(adContext, trackingAdapter, callback, params, rootView, AdFormat.REWARDED,
                AdUtils.INSTANCE.isVersionSupported(AdapterVersionManager.INSTANCE.getAppLovinVersion())
                        ? new AudioTrackMediaSource(AdObjectType.APPLOVIN_REWARDED_VAST_AUDIO_TRACK)
                        : new MediaPlayerVolumeHandler(AdObjectType.APPLOVIN_REWARDED_VAST_MEDIA_PLAYER));
        // config must be set before initialize, since attachAdObject passes it to the adapter.
        this.config = config;
        initAdapter();

        initialize(rootView, params, null);
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo params) {
        // The wrapper is tagged REWARDED_AD_VAST and gets the stored VAST loader.
        adInfo = new AppLovinRewardedAdapter(adObject, params, AdListener2.REWARDED_AD_VAST, config);
    }

    @Override
    public void refresh() {
        adInfo.clear();
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return activityName;
    }

    @Override
    public void onAdViewAttached(@Nullable Object rootView) {
        // Old ad info is cleared first, so data from an earlier attach does not carry over.
        if (adInfo != null) {
            adInfo.clear();
        }
        // The class check runs first, so AppLovinFullscreenActivity is only referenced when the
        // AppLovin SDK is present.
        if (AdUtils2.isClassAvailable(activityName)) {
            final Activity activity = ReflectionUtils.getCurrentActivity();
            if (activity instanceof AppLovinFullscreenActivity) {
                adInfo.attachActivity(activity);
            }

            videoTracker.onActivityChanged(activity);
            // loadAdContent gets the current activity, which may not be the AppLovin one, together
            // with the XML held by the VAST loader.
            loadAdContent(activity, config.getXml());

            // A null result is ignored; any WebView found is handed to viewTracker.
            final Callback<WebView> onResponse = activityRootView -> {
                if (activityRootView != null) {
                    viewTracker.trackView(activityRootView);
                }
            };
            // The search starts at the activity, with a depth taken from the config's VAST md.
            AdObjectFinder.findAdObjectAsync(AdObjectType.APPLOVIN_REWARDED_VAST_WEBVIEW, WebView.class, activity, adapter.getSettings().getVastMD(), onResponse);
        }
        // Runs whether or not the AppLovin activity exists; the media found is muted by the
        // resource holder.
        if (resourceHolder != null) {
            // Uses the config's player settings to find and mute the media under rootView.
            resourceHolder.muteSource(rootView, adapter.getPlayerConfig(), playerInfo -> {
            });
        }
    }

    /**
     * The registry entry is cast to ApplovinAdapter, so it must hold that type for AppLovin
     * rewarded.
     */
    public final void initAdapter() {
        adapter = (ApplovinAdapter) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

}
