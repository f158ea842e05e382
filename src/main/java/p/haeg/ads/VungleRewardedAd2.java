/*
 * Handles a Vungle rewarded ad shown in a VungleActivity. The controller's constructor hands its
 * base a factory that builds a VungleRewardedVideo from the reporter, listener, callback, request
 * info and activity, and getActivity supplies that activity. The video swaps its request info for
 * a VungleRewardedAdWrapper, reads the ad's JSON through it, and once displayed searches the
 * activity for a WebView to pass to its view tracker.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.vungle.warren.ui.VungleActivity;

import org.json.JSONObject;

/**
 * Vungle rewarded adapter, the rewarded twin of VungleInterstitialAdapter: when the ad is shown it
 * takes the VungleActivity and builds a VungleRewardedVideo for it.
 */
public class VungleRewardedAd2 extends AbstractAdController {

    public static final String ACTIVITY_NAME = "com.vungle.warren.ui.VungleActivity";

    public VungleRewardedAd2(@NonNull AdEventReporter context, @Nullable AHListener listener,
                             @Nullable AdCallback callback, @NonNull AdRequestInfo adRequestInfo,
                             @Nullable Object adObject) {
        super(AdFormat.REWARDED, AdSdk.VUNGLE,
                (reporter, ahListener, adCallback, requestInfo, activity) -> new VungleRewardedVideo(reporter, ahListener, adCallback, requestInfo, activity),
                listener, context, callback, adRequestInfo);
    }

    /** The VungleActivity given, or the current one; null for any other activity or without the SDK. */
    @Nullable
    @Override
    public Activity getActivity(@Nullable Object bridge) {
        // The availability check comes first, so the instanceof test and the casts below, which
        // need VungleActivity loaded, run only when that class exists. An activity of any other
        // class ends in the catch.
        try {
            if (!AdUtils2.isClassAvailable(ACTIVITY_NAME))
                return null;
            if (bridge instanceof VungleActivity)
                return (VungleActivity) bridge;
            return (VungleActivity) ReflectionUtils.getCurrentActivity();
        } catch (ClassCastException ignored) {
            return null;
        }
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    /**
     * The shown rewarded ad: its data comes from VungleRewardedAdWrapper (the Advertisement found
     * in the activity), and its WebView is watched.
     */
    public static class VungleRewardedVideo extends BaseAd {
        public RewardedConfig config;

        public VungleRewardedVideo(@NonNull AdEventReporter reporter, @Nullable AHListener listener, @Nullable AdCallback callback,
                                   @NonNull AdRequestInfo adInfo, @NonNull Object activity) {
            super(reporter, listener, callback, adInfo, activity, AdFormat.REWARDED, null);
            // This is set ahead of initialize, so attachAdObject and onAdDisplayed, which both
            // read it, find it set if initialize leads to them.
            config = (RewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.REWARDED);
            initialize(activity, adInfo, null);
        }

        @Override
        public void attachAdObject(Object activity, AdRequestInfo adInfo) {
            // From here on adInfo is this wrapper, and resolveAdObject, getAdJson and
            // onAdDisplayed call into it.
            this.adInfo = new VungleRewardedAdWrapper(activity, adInfo, config);
        }

        @Nullable
        @Override
        public String getActivityClassName() {
            return ACTIVITY_NAME;
        }

        @Nullable
        @Override
        public Object resolveAdObject(@Nullable Object activity, @Nullable String creativeId) {
            // Finds the Advertisement in the activity, then its JSON is verified.
            adInfo.onAdLoaded(activity);
            // The creative id is unused, and the activity itself serves as the ad object.
            return activity;
        }

        @Nullable
        @Override
        public JSONObject getAdJson(@NonNull Object activity) {
            // Null when the wrapper has no adapter listener yet, or when that listener's ad is not
            // a JSONObject.
            Object data = adInfo.getAdapterListener() != null ? adInfo.getAdapterListener().getAd() : null;
            return data instanceof JSONObject ? (JSONObject) data : null;
        }

        @Override
        public void onAdDisplayed(@Nullable Object activity) {
            // A null or non-Activity argument returns before anything is attached or searched.
            if (!(activity instanceof Activity)) return;
            adInfo.attachActivity((Activity) activity);
            // The search runs asynchronously within the activity and is bounded by the md value of
            // the WebView config; a null result is dropped.
            AdObjectFinder.findAdObjectAsync(AdObjectType.VUNGLE_REWARDED_WEBVIEW, WebView.class, activity, config.getWvConfig().getMd(), (Callback<WebView>) view -> {
                if (view != null) viewTracker.onWebViewFound(view);
            });
        }
    }
}
