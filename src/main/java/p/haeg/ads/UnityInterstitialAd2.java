/*
 * Tracks a Unity interstitial and keeps its JSON config, taken from the adapter manager, in
 * unitySdk. When the ad view is attached, it resolves values from the current activity and
 * finishes that activity if they are blocked. The constructor loads the config before calling
 * loadAd, and refresh loads it again. onAdLoaded hands Unity's current web view to the web view
 * manager.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;

import java.util.Set;

public class UnityInterstitialAd2 extends BaseAdAdapter {

    public InterstitialJsonConfig unitySdk;

    public UnityInterstitialAd2(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AdCallback callback, @NonNull AdRequestInfo adUnit, @NonNull Object showAd) {
        super(context, listener, callback, adUnit, showAd, AdFormat.INTERSTITIAL, null, false);
        // The config is read before loadAd runs, so unitySdk is already set by the time the attach
        // callback reads it.
        reloadSdk();
        loadAd(showAd, adUnit, null, null);
    }

    @Override
    public void onAdLoaded(@Nullable Object ref) {
        WebView currentWebView = WebViewApp.getCurrentApp().getWebView();
        webViewAdManager.setWebView(currentWebView);
    }

    @Override
    public void onAdViewAttached(@Nullable Object ref) {
        super.onAdViewAttached(ref);
        Activity newActivity = ReflectionUtils.getCurrentActivity();
        displayController.onActivityChanged(newActivity);

        if (newActivity != null) {
            adSource.attachActivity(newActivity);
            // The check runs in the resolver's callback; finishing the activity is posted to the
            // main thread because it is a UI call.
            ObjectResolver.resolve(newActivity, unitySdk.getUrlsConfig().getActualMd(adSource.getAdSdk(), AdFormat.INTERSTITIAL), (Set<String> detectedValues) -> {
                if (isBlocked(detectedValues)) {
                    AdUtils2.runOnMainThread(newActivity::finish);
                }
            });
        }
    }

    @Override
    public void refresh() {
        // The config is re-read first, and then the current adSource is cleared.
        reloadSdk();
        adSource.clear();
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object adObj, AdRequestInfo adUnit) {
        // Each call replaces adSource with a new wrapper built from the given ad and unit.
        adSource = new UnityInterstitialWrapper(adObj, adUnit);
    }

    public final void reloadSdk() {
        unitySdk = (InterstitialJsonConfig) AdapterManager.getInstance().getAdapter(AdSdk.UNITY, AdFormat.INTERSTITIAL);
    }
}
