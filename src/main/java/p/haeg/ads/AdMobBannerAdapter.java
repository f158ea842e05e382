/*
 * Wraps an AdMob AdView so that its callbacks go first through forwardingListener, which then
 * calls the listener the view already had. The constructor's setupListeners call stores that
 * listener and installs the forwarding one. On each load, setAdObject reports the response and
 * works out which SDK served the banner through mediation. It then pulls that network's own banner
 * object out of the AdView where it can, and builds a per-SDK adapter that receives it. When the
 * ad closes, that adapter is stopped and released, and release puts the stored listener back on
 * the view.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.chartboost.sdk.ads.Banner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.vungle.warren.ui.view.VungleBannerView;

public class AdMobBannerAdapter extends AdWrapper2<AdView> {

    /**
     * The view's listener from before wrapping, captured by saveOriginalListener; each callback
     * forwards to it only when it is non-null, and release writes it back onto the view.
     */
    @Nullable
    public AdListener originalListener = null;

    /**
     * attachListener installs this on the AdView; each override runs the base AdListener method,
     * then its own step, then the stored original listener.
     */
    public final AdListener forwardingListener = new AdListener() {

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (originalListener != null)
                originalListener.onAdImpression();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Every load event, including a refresh of the same view, rebuilds the per-SDK adapter
            // from the view's current response info; the override ignores the null argument.
            setAdObject(null);
            if (originalListener != null)
                originalListener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (originalListener != null)
                originalListener.onAdFailedToLoad(loadAdError);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Opening tells the current adapter that its view is attached, passing no view;
            // nothing happens when no adapter exists yet.
            if (adapter != null) adapter.onAdViewAttached(null);
            if (originalListener != null) originalListener.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (originalListener != null)
                originalListener.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Teardown and the forwarded close are posted to the main thread, so the app's
            // onAdClosed runs only after the adapter has been stopped and released.
            AdUtils2.runOnMainThread(() -> {
                if (adapter != null) adapter.onStop();
                releaseAdapter();
                if (originalListener != null)
                    originalListener.onAdClosed();
            });
        }
    };

    public AdMobBannerAdapter(
            @NonNull AdEventReporter context,
            @Nullable AHListener listener,
            @NonNull AdView ad) {
        super(context, listener, ad, AdFormat.BANNER);
        // Relies on adRef having been set by the super constructor, because saveOriginalListener
        // calls adRef.get() without a null check.
        setupListeners();
    }

    @Override
    public void release() {
        // The app's listener goes back onto the view before super.release clears adRef; after the
        // clear the view can no longer be reached.
        if (adRef != null && adRef.get() != null) adRef.get().setAdListener(originalListener);
        super.release();
        originalListener = null;
    }

    @Override
    public void saveOriginalListener() {
        // setupListeners calls this before attachListener; in the other order this would store
        // forwardingListener as the original, and its callbacks would call themselves without end.
        originalListener = adRef.get().getAdListener();
    }

    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) adRef.get().setAdListener(forwardingListener);
    }

    @NonNull
    public AdRequestInfo createAdInfo(AdView ad, String data, Object mSdk) {
        // The data and mSdk arguments are ignored; the ad unit id is read from the view itself.
        return new AdRequestInfo(AdSdk.ADMOB, ad, ad.getAdUnitId());
    }

    @Nullable
    @Override
    public Object createAdObject() {

        return null;
    }

    @Override
    public void setAdObject(@Nullable Object ad) {
        String mediationAdapterClassName;
        // When the view has no response info, the AdMob SDK's own name stands in as the serving
        // adapter name.
        if (adRef.get().getResponseInfo() != null) {
            mediationAdapterClassName = adRef.get().getResponseInfo().getMediationAdapterClassName();
        } else {
            mediationAdapterClassName = AdSdk.ADMOB.getName();
        }
        AdRequestInfo adInfo = createAdInfo(adRef.get(), null, null);
        AdLoadTracker.reportResponse(adRef.get().getResponseInfo(), adInfo);
        AdLoadTracker.reportAdapter(adRef.get(), adInfo, mediationAdapterClassName);

        AdSdk resolvedSdk;
        // If the resolver returns no SDK, the method stops here, before the current adapter is
        // touched, so the previous adapter stays active.
        if (null == (resolvedSdk = AdSdkResolver.resolveSdk(AdSdk.ADMOB, false, mediationAdapterClassName, AdFormat.BANNER)))
            return;
        Object customSDKBannerObject = wrapWithSdkView(resolvedSdk, adRef.get());
        // The old adapter is stopped and released before the new one is built, so at most one
        // adapter is held at a time.
        if (this.adapter != null) this.adapter.onStop();
        releaseAdapter();

        AdAdapter adapter = AdSdkResolver.createBannerForSdk(
                this.context, this.listener,
                null, adInfo,
                customSDKBannerObject, null, resolvedSdk);
        this.adapter = adapter;
        if (adapter != null) {
            // The new adapter gets the network's banner object, or the AdView itself when
            // wrapWithSdkView found nothing.
            adapter.onAdLoaded(customSDKBannerObject);
        }
    }

    /**
     * Returns the network's own banner object found inside adView, using that network's configured
     * lookup data. It returns adView unchanged when the network's class is absent, the lookup
     * finds nothing, or the SDK has no case here.
     */
    public final Object wrapWithSdkView(AdSdk sdk, Object adView) {
        switch (sdk) {
            case FACEBOOK:
                // The class check comes before any Facebook type is used, so the cast and the
                // lookup run only when that SDK is on the classpath.
                if (AdUtils2.isClassAvailable("com.facebook.ads.AdView")) {
                    AdNetworkConfigs adapterSettings = (AdNetworkConfigs) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.BANNER);
                    com.facebook.ads.AdView wrappedBanner = AdObjectFinder.findAdObjectOrNull(
                            AdObjectType.FACEBOOK_BANNER_ADMOB_VIEW,
                            com.facebook.ads.AdView.class,
                            adView,
                            adapterSettings.getFullViewDetails().getMd()
                    );
                    if (wrappedBanner != null) {
                        return wrappedBanner;
                    }
                }
                break;
            case FYBER:
            // FYBER has no body of its own and falls through to the Chartboost banner lookup.
            case CHARTBOOST:
                if (AdUtils2.isClassAvailable("com.chartboost.sdk.ads.Banner")) {
                    ChartboostAdapter adapterSettings = (ChartboostAdapter) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER);
                    Banner wrappedBanner = AdObjectFinder.findAdObjectSimple(Banner.class, adView, adapterSettings.getSettings().getMd());
                    if (wrappedBanner != null) {
                        return wrappedBanner;
                    }
                }
                break;
            case VUNGLE:
                if (AdUtils2.isClassAvailable("com.vungle.warren.ui.view.VungleBannerView")) {
                    VungleBannerConfig adapterSettings = (VungleBannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
                    VungleBannerView wrappedBanner = AdObjectFinder.findAdObjectOrNull(
                            AdObjectType.VUNGLE_BANNER_VIEW,
                            VungleBannerView.class,
                            adView,
                            adapterSettings.getVbvConfig().getMd()
                    );
                    if (wrappedBanner != null) {
                        return wrappedBanner;
                    }
                }
                break;
        }
        return adView;
    }

}
