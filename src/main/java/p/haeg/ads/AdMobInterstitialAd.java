package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.google.android.gms.ads.AdActivity;

/**
 * Specialized AdMob provider for interstitial ads.
 */
public class AdMobInterstitialAd extends BaseAdAdapter {

    /**
     * The AdMob full-screen activity, checked by name before the class itself is referenced.
     */
    public final String activityName = "com.google.android.gms.ads.AdActivity";
    public InterstitialAdConfig3 adapter;

    public AdMobInterstitialAd(@NonNull AdContext adContext, @Nullable AHListener trackingAdapter, @Nullable AdCallback callback, @NonNull final AdRequestInfo params, @NonNull final Object rootView) {
        super(adContext, trackingAdapter, callback, params, rootView, AdFormat.INTERSTITIAL, null, false);
        // The adapter is loaded before loadAd because bindAdInfo passes it into the wrapper.
        initAdapter();

        loadAd(rootView, params, null, null);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return activityName;
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo params) {
        adSource = new AdMobInterstitialWrapper2(adObject, params, adapter);
    }


    @Override
    public void showAd(final Object rootView) {
        // Looks for the ad WebView up to the depth configured for the mediation SDK.
        ViewFactory.findAdObjectAsync(AdViewType.ADMOB_INTERSTITIAL_WEBVIEW, WebView.class, rootView, adapter.getSettings().getActualMd(adSource.getMediationSdk(), AdFormat.INTERSTITIAL), RewardedAdLoader::onWebViewFound);
    }

    @Override
    public void onAdViewAttached(Object rootView) {
        super.onAdViewAttached(rootView);
        // The name check keeps AdActivity from being referenced when the AdMob SDK is not on the
        // classpath.
        if (AppUtils.isClassAvailable(activityName)) {
            Activity activity = ReflectionUtils.getCurrentActivity();
            if (activity instanceof AdActivity) {
                adSource.onActivityResumed(activity);
            }
            // The context is notified even when the current activity is not AdActivity.
            adContext.onActivityResumed(activity);
        }
    }

    @Override
    public void reload() {
        // Re-reads the adapter so the current config is used before the source reloads.
        initAdapter();
        adSource.reload();
    }

    public final void initAdapter() {
        adapter = (InterstitialAdConfig3) AdapterManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
    }
}
