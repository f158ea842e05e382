/*
 * Tracks a Mintegral rewarded ad on top of BaseAd. It fetches the Mintegral rewarded adapter from
 * AdapterManager and wraps the ad object in a MintegralRewardedAdapter. When the ad is displayed
 * and the current activity is Mintegral's reward video activity, it attaches that activity and
 * searches it asynchronously for the ad WebView. A found WebView goes to viewTracker, and
 * resourceHolder is asked to mute the player. Ad content and JSON are read from the adapter
 * listener of adInfo.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

import org.json.JSONObject;

public class MintegralRewardedAd extends BaseAd {

    public final String adActivityName = "com.mbridge.msdk.reward.player.MBRewardVideoActivity";

    public MintegralAdWrapper rewardedAdapter;

    public MintegralRewardedAd(@NonNull AdEventReporter adContext,
                               @Nullable AHListener ahListener,
                               @Nullable AdCallback adCallback,
                               @NonNull AdRequestInfo requestInfo,
                               @NonNull Object adObject) {
        super(adContext, ahListener, adCallback, requestInfo, adObject, AdFormat.REWARDED, new MintegralPlayerAdapter(AdObjectType.MINTEGRAL_REWARDED_PLAYER));
        // rewardedAdapter is set before initialize runs, and attachAdObject passes it into adInfo.
        loadAdapter();
        initialize(adObject, requestInfo, null);
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo requestInfo) {
        adInfo = new MintegralRewardedAdapter(adObject, requestInfo, rewardedAdapter);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return adActivityName;
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object player, @Nullable String activityContext) {
        return player;
    }

    @Override
    public void onAdDisplayed(@Nullable Object playerObject) {
        // Skips all tracking when the reward video activity class cannot be found, before the
        // instanceof check refers to it.
        if (!AdUtils2.isClassAvailable(adActivityName)) {
            return;
        }

        Activity activity = ReflectionUtils.getCurrentActivity();
        videoTracker.onActivityChanged(activity);
        if (activity instanceof MBRewardVideoActivity) {
            adInfo.attachActivity(activity);
            AdObjectType objectType = AdObjectType.MINTEGRAL_REWARDED_JSON_WEBVIEW;
            // md from the adapter's WebView config is passed to the search; a null WebView result
            // is ignored.
            Integer md = rewardedAdapter.getWebViewConfig().getMd();
            Callback<WebView> webViewResponseCallback = wv -> {
                if (wv != null) {
                    viewTracker.onWebViewFound(wv);
                }
            };
            AdObjectFinder.findAdObjectAsync(objectType, WebView.class, activity, md, webViewResponseCallback);
            if (resourceHolder != null) {
                resourceHolder.muteSource(activity, rewardedAdapter.getPlayerConfig(), playerInfo -> {
                });
            }
        }

    }

    @Nullable
    @Override
    public Object getAdContent(@Nullable Object adObject) {
        return adInfo.getAdapterListener().getAd();
    }

    @Override
    @Nullable
    public JSONObject getAdJson(@NonNull Object nativeAdObject) {
        // Assumes the stored ad is a JSONObject; a null ad gives null.
        Object data = adInfo.getAdapterListener().getAd();
        return data != null ? (JSONObject) data : null;
    }

    public final void loadAdapter() {
        rewardedAdapter = (MintegralAdWrapper) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }
}
