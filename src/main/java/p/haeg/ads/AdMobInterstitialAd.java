/*
 * Tracks an AdMob interstitial. The constructor fetches the AdMob interstitial config from
 * AdapterManager and starts loading. bindAdInfo wraps the ad object together with that config.
 * onAdLoaded searches the root view asynchronously for a WebView and hands it to webViewAdManager.
 * onAdViewAttached binds the current activity when it is AdMob's AdActivity. refresh re-reads the
 * config and clears the wrapped source.
 */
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

    public final String activityName = "com.google.android.gms.ads.AdActivity";
    public InterstitialAdConfig3 adapter;

    public AdMobInterstitialAd(@NonNull AdEventReporter adContext, @Nullable AHListener trackingAdapter, @Nullable AdCallback callback, @NonNull final AdRequestInfo params, @NonNull final Object rootView) {
        super(adContext, trackingAdapter, callback, params, rootView, AdFormat.INTERSTITIAL, null, false);
        // adapter is assigned before loadAd runs, so it is already set when bindAdInfo and
        // onAdLoaded dereference it.
        initAdapter();

        loadAd(rootView, params, null, null);
    }

    @Nullable
    @Override
    public String getMediationId() {
        // Returns the AdMob activity's full class name, which is also the name checked for on the
        // classpath.
        return activityName;
    }

    @Override
    public void bindAdInfo(Object adObject, AdRequestInfo params) {
        adSource = new AdMobInterstitialWrapper2(adObject, params, adapter);
    }


    @Override
    public void onAdLoaded(final Object rootView) {
        // The search depth comes from the config's md for the mediation SDK and interstitial
        // format, and any WebView found goes to webViewAdManager.
        AdObjectFinder.findAdObjectAsync(AdObjectType.ADMOB_INTERSTITIAL_WEBVIEW, WebView.class, rootView, adapter.getGenericDetails().getActualMd(adSource.getMediationSdk(), AdFormat.INTERSTITIAL), webViewAdManager::onWebViewFound);
    }

    @Override
    public void onAdViewAttached(Object rootView) {
        super.onAdViewAttached(rootView);
        // The class check runs first, so AdActivity is only referenced when the AdMob SDK is
        // present.
        if (AdUtils2.isClassAvailable(activityName)) {
            Activity activity = ReflectionUtils.getCurrentActivity();
            if (activity instanceof AdActivity) {
                adSource.attachActivity(activity);
            }
            // displayController is told of the current activity even when it is not an AdActivity.
            displayController.onActivityChanged(activity);
        }
    }

    @Override
    public void refresh() {
        // The config is re-read before clearing, so later lookups use the current registry entry.
        initAdapter();
        adSource.clear();
    }

    public final void initAdapter() {
        adapter = (InterstitialAdConfig3) AdapterManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
    }
}
