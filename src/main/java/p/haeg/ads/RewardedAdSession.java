/*
 * Unity rewarded adapter. The constructor loads the Unity rewarded config before loadAd binds a
 * UnityRewardedAdapter source. When the ad loads, Unity's current web app WebView goes to
 * webViewAdManager. When the ad view is attached, the current Activity is passed to
 * displayController and the source, and its URL strings are collected in the background. The
 * Activity is finished if they are blocked.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.unity3d.services.core.webview.WebViewApp;

import java.util.Set;

/**
 * Unity rewarded adapter (twin of UnityInterstitialAd2): watches Unity's web app WebView and, once
 * shown, checks the values found in the shown Activity against the block rules.
 */
public class RewardedAdSession extends BaseAdAdapter {

    public RewardedAdNetworkConfig unityConfig;

    public RewardedAdSession(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AdCallback callback, @NonNull AdRequestInfo adUnit, @NonNull Object ad) {
        super(context, listener, callback, adUnit, ad, AdFormat.REWARDED, null, false);
        // unityConfig must be set before onAdViewAttached reads its URL settings.
        reloadConfig();
        loadAd(ad, adUnit, null, null);
    }

    @Override
    public void onAdLoaded(@Nullable Object ref) {
        webViewAdManager.setWebView(WebViewApp.getCurrentApp().getWebView());
    }

    @Override
    public void onAdViewAttached(@Nullable Object ref) {
        super.onAdViewAttached(ref);
        // The Activity may be null: displayController is still told, but then nothing is attached
        // or searched.
        Activity activity = ReflectionUtils.getCurrentActivity();
        displayController.onActivityChanged(activity);
        if (activity != null) {
            adSource.attachActivity(activity);
            // getActualMd gives the search depth, and a null depth falls back to
            // ObjectResolver.DEFAULT_DEPTH, which is 10.
            ObjectResolver.resolve(activity, unityConfig.getUrlsConfig().getActualMd(adSource.getAdSdk(), AdFormat.REWARDED), (Set<String> detectedValues) -> {
                if (isBlocked(detectedValues)) {
                    // finish is handed to the main thread, whatever thread the resolver's callback
                    // arrives on.
                    AdUtils2.runOnMainThread(activity::finish);
                }
            });
        }
    }

    @Override
    public void refresh() {
        reloadConfig();
        // After the config is reloaded, the source's collected data is cleared.
        adSource.clear();
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object ad, AdRequestInfo adUnit) {
        adSource = new UnityRewardedAdapter(ad, adUnit);
    }

    public final void reloadConfig() {
        unityConfig = (RewardedAdNetworkConfig) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED);
    }
}
