/*
 * Interstitial adapter that, once the ad view is attached, finds the current full-screen activity
 * and searches it asynchronously for the ad's WebView. The interstitial adapter config is loaded
 * in the constructor and again on refresh, and its webview config number is passed to that search.
 * bindAdInfo wraps the advertisement in a VungleInterstitialWrapper2 together with the
 * advertisement tracker.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.vungle.warren.ui.VungleActivity;

public class VungleInterstitial extends BaseAdAdapter {

    public final String activityName = "com.vungle.warren.ui.VungleActivity";
    public final AdvertisementTracker adContext;
    public InterstitialConfig3 vungleAdSource;

    public VungleInterstitial(@NonNull AdEventReporter adContext, @Nullable AHListener listener, @Nullable AdCallback config, @NonNull AdRequestInfo info, @NonNull AdvertisementTracker adObject, @NonNull Object metadata) {
        super(adContext, listener, config, info, metadata, AdFormat.INTERSTITIAL, null, false);
        this.adContext = adObject;
        // The adapter config must be loaded before loadAd, which may depend on it.
        loadSdkInstance();
        loadAd(metadata, info, null, null);
    }

    //do nothing
    @Override
    public void onAdLoaded(Object ad) {

    }

    @Override
    public void bindAdInfo(Object advertisement, AdRequestInfo info) {
        adSource = new VungleInterstitialWrapper2(advertisement, info, adContext);
    }

    @Override
    public void onAdViewAttached(Object context) {
        super.onAdViewAttached(context);

        if (AdUtils2.isClassAvailable(activityName)) {
            try {
                // If the current activity is of another class the cast throws and the catch skips
                // the rest; a null activity passes the cast.
                VungleActivity currentActivity = (VungleActivity) ReflectionUtils.getCurrentActivity();
                // The display controller hears of the change even when the activity is null,
                // before the null check returns.
                displayController.onActivityChanged(currentActivity);
                if (currentActivity == null) return;
                adSource.attachActivity(currentActivity);
                AdObjectFinder.findAdObjectAsync(AdObjectType.VUNGLE_INTERSTITIAL_WEBVIEW, WebView.class, currentActivity, vungleAdSource.getWvConfig().getMd(), webViewAdManager::onWebViewFound);
            } catch (ClassCastException ignored) {
                //do nothing
            }
        }
    }


    @Override
    public void refresh() {
        loadSdkInstance();
    }

    @Nullable
    @Override
    public String getMediationId() {
        // Reports the full-screen activity class name as the mediation id.
        return activityName;
    }

    public final void loadSdkInstance() {
        vungleAdSource = (InterstitialConfig3) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
    }
}
