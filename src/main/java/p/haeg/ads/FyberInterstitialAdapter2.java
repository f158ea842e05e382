/*
 * Tracks a Fyber interstitial ad on top of BaseVerifiedAd. The constructor stores adState and
 * loads the shared Fyber interstitial config before calling initialize, so both are set if
 * initialize calls back into attachAdObject, which reads adState. When the ad view attaches, the
 * adapter points adInfo and videoTracker at the current activity and searches it asynchronously
 * for the ad's WebView, handing any match to viewTracker.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class FyberInterstitialAdapter2 extends BaseVerifiedAd {

    public final String activityName = "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity";
    public final FyberAdSpotManager adState;

    public InterstitialJsonAd fyberAd;

    public FyberInterstitialAdapter2(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull AdRequestInfo adClient, @NonNull FyberAdSpotManager adState, @NonNull Object ad) {
        super(context, listener, null, adClient, ad, AdFormat.INTERSTITIAL, null);
        this.adState = adState;
        loadAdObject();
        initialize(ad, adClient, new VastContentEnricher());
    }

    @Override
    public void attachAdObject(Object ad, AdRequestInfo adClient) {
        adInfo = new FyberInterstitialAdInfo(ad, adClient, adState);
    }

    @Override
    public void onAdViewAttached(@Nullable Object object) {
        // The previous resourceHolder is released on every attach, even when the Fyber activity
        // class turns out to be absent.
        if (resourceHolder != null) {
            resourceHolder.release();
        }
        // Without the Fyber fullscreen activity class, adInfo and both trackers are left
        // untouched.
        if (!AdUtils2.isClassAvailable(activityName)) {
            return;
        }
        Activity activity = ReflectionUtils.getCurrentActivity();
        adInfo.attachActivity(activity);
        videoTracker.onActivityChanged(activity);

        // The md value comes from fyberAd's WebView config, so fyberAd must be loaded first; the
        // callback drops a null result.
        AdObjectFinder.findAdObjectAsync(AdObjectType.FYBER_INTERSTITIAL_VAST_WEBVIEW, WebView.class,
                activity, fyberAd.getWvConfig().getMd(), clickableView -> {
                    if (clickableView != null) {
                        viewTracker.onWebViewFound(clickableView);
                    }
                });
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return activityName;
    }

    /**
     * Replaces fyberAd with the Fyber interstitial entry from the AdapterManager singleton; the
     * cast fails if that entry has another type.
     */
    public final void loadAdObject() {
        fyberAd = (InterstitialJsonAd) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.INTERSTITIAL);
    }

}
