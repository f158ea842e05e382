/*
 * Wraps a Google Ad Manager banner view so the SDK can follow the ad while the app's own listeners
 * still receive every event. The app's AdListener and AppEventListener are saved, then replaced by
 * internalAdListener and a forwarding AppEventListener; release puts the saved ones back. When the
 * banner loads, setAdObject works out which mediated network served it, finds that network's view
 * inside the banner and builds a fresh adapter for it. Open and close events then reach that
 * adapter on the main thread before the app's listener.
 */
package p.haeg.ads;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.vungle.warren.ui.view.VungleBannerView;

import java.lang.ref.WeakReference;

public class GamBannerAd extends AdWrapper2<AdManagerAdView> {

    /**
     * The listener the app had set before wrapping; each internalAdListener callback passes its
     * event on to it when non-null, and release restores it.
     */
    public AdListener savedAdListener = null;

    private AppEventListener savedAppEventListener = null;

    public GamBannerAd(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull AdManagerAdView ad) {
        super(context, listener, ad, AdFormat.BANNER);
        // Must run after super returns: internalAdListener and the saved-listener fields are
        // initialized only then, so hooking listeners earlier would install null.
        setupListeners();
    }

    @Override
    public void saveOriginalListener() {
        // Captures both listeners before attachListener overwrites them; running it after
        // attachListener would save the wrapper's own listeners.
        savedAdListener = adRef.get().getAdListener();
        savedAppEventListener = adRef.get().getAppEventListener();
    }

    @Nullable
    @Override
    public Object createAdObject() {
        return null;
    }

    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setAdListener(internalAdListener);
            // The app event listener is replaced with one that forwards each event to the
            // listener the app had set, if any.
            adRef.get().setAppEventListener(new AppEventListener() {
                @Override
                public void onAppEvent(String name, String data) {
                    if (savedAppEventListener != null) {
                        savedAppEventListener.onAppEvent(name, data);
                    }
                }
            });
        }
    }

    public final AdListener internalAdListener = new AdListener() {
        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (getSavedAdListener(GamBannerAd.this) != null) {
                getSavedAdListener(GamBannerAd.this).onAdImpression();
            }

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // setAdObject ignores its argument and reads the loaded view from adRef; this is where
            // the adapter for each load is built.
            setAdObject(null);
            if (getSavedAdListener(GamBannerAd.this) != null) {
                getSavedAdListener(GamBannerAd.this).onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (getSavedAdListener(GamBannerAd.this) != null) {
                getSavedAdListener(GamBannerAd.this).onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // The adapter and then the app listener are reached on the main thread, with the view
            // taken from adRef at that moment.
            AdUtils2.runOnMainThread(() -> {
                if (getOpenSession(GamBannerAd.this) != null) {
                    getOpenSessionForBind(GamBannerAd.this).onAdViewAttached(getAdViewRef(GamBannerAd.this).get());
                }
                if (getSavedAdListener(GamBannerAd.this) != null) {
                    getSavedAdListener(GamBannerAd.this).onAdOpened();
                }
            });
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (getSavedAdListener(GamBannerAd.this) != null) {
                getSavedAdListener(GamBannerAd.this).onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            AdUtils2.runOnMainThread(() -> {
                // Releases the current adapter before onStop is sent; onStop is sent only if
                // adapter is still non-null afterwards, and the app's onAdClosed follows.
                reloadAd(GamBannerAd.this);
                if (getCloseSession(GamBannerAd.this) != null) {
                    getStopSession(GamBannerAd.this).onStop();
                }
                if (getSavedAdListener(GamBannerAd.this) != null) {
                    getSavedAdListener(GamBannerAd.this).onAdClosed();
                }
            });
        }
    };

    @NonNull
    @Override
    public AdRequestInfo createAdInfo(AdManagerAdView ad, String placement, Object data) {
        // placement and data are not used; the record names GAM, the view and its ad unit id.
        return new AdRequestInfo(AdSdk.GAM, ad, ad.getAdUnitId());
    }

    @Override
    public void release() {
        if (adRef != null && adRef.get() != null) {
            // Restores the app's listeners, even null ones, before the superclass clears its
            // state.
            adRef.get().setAdListener(savedAdListener);
            adRef.get().setAppEventListener(savedAppEventListener);
        }
        super.release();
    }

    @Override
    public void setAdObject(@Nullable Object adObject) {
        String mediatedSdk;
        // Without response info, the mediated network defaults to GAM's own name; otherwise it is
        // the adapter class name from the response, used both for reporting and for choosing the
        // SDK.
        if (adRef.get().getResponseInfo() != null) {
            mediatedSdk = adRef.get().getResponseInfo().getMediationAdapterClassName();
        } else {
            mediatedSdk = AdSdk.GAM.getName();
        }
        AdRequestInfo adMetadata = createAdInfo(adRef.get(), null, null);
        AdLoadTracker.reportResponse(adRef.get().getResponseInfo(), adMetadata);
        AdLoadTracker.reportAdapter(adRef.get(), adMetadata, mediatedSdk);
        AdSdk adType = AdSdkResolver.resolveSdk(AdSdk.GAM, false, mediatedSdk, AdFormat.BANNER);
        // With no resolved SDK, no adapter is built and the existing adapter is left as it was.
        if (adType == null) {
            return;
        }
        adObject = resolveNativeView(adType, adRef.get());
        // The previous adapter is released before its replacement is assigned; onAdLoaded then
        // receives the banner view itself, not the resolved network view.
        releaseAdapter();
        adapter = AdSdkResolver.createBannerForSdk(context, listener, null, adMetadata, adObject, null, adType);
        if (adapter != null) {
            adapter.onAdLoaded(adRef.get());
        }
    }

    // Looks for the mediated network's own view inside the banner; falls back to the given object.
    public final Object resolveNativeView(AdSdk sdk, Object adObject) {
        // The FACEBOOK and VUNGLE lookups run only when that network's view class is on the
        // classpath, and take md from the config AdapterManager holds; the CHARTBOOST and FYBER
        // cases look for a plain FrameLayout with md fixed at 6. Any miss, and every other SDK,
        // returns adObject unchanged.
        switch (sdk) {
            case FACEBOOK:
                if (AdUtils2.isClassAvailable("com.facebook.ads.AdView")) {
                    AdNetworkConfigs configs = (AdNetworkConfigs) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.BANNER);
                    AdObjectType viewType = AdObjectType.FACEBOOK_BANNER_ADMOB_VIEW;
                    Integer md = configs.getFullViewDetails().getMd();
                    AdView fbBanner = AdObjectFinder.findAdObjectOrNull(viewType, AdView.class, adObject, md);
                    if (fbBanner != null) {
                        return fbBanner;
                    }
                }
                break;
            case VUNGLE:
                if (AdUtils2.isClassAvailable("com.vungle.warren.ui.view.VungleBannerView")) {
                    VungleBannerConfig config = (VungleBannerConfig) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
                    AdObjectType viewType = AdObjectType.VUNGLE_BANNER_VIEW;
                    Integer md = config.getVbvConfig().getMd();
                    VungleBannerView vbv = AdObjectFinder.findAdObjectOrNull(viewType, VungleBannerView.class, adObject, md);
                    if (vbv != null) {
                        return vbv;
                    }
                }
                break;
            case CHARTBOOST:
            case FYBER:
                Integer md = 6;
                FrameLayout parent = AdObjectFinder.findAdObjectSimple(FrameLayout.class, adObject, md);
                if (parent != null) {
                    return parent;
                }
                break;
            default:
        }
        return adObject;
    }

    private static AdListener getSavedAdListener(GamBannerAd ref) {
        return ref.savedAdListener;
    }

    private static void reloadAd(GamBannerAd ref) {
        ref.releaseAdapter();
    }

    /**
     * These accessors read adapter at call time, so a callback sees whichever adapter setAdObject
     * installed last.
     */
    private static AdAdapter getCloseSession(GamBannerAd ref) {
        return ref.adapter;
    }

    private static AdAdapter getStopSession(GamBannerAd ref) {
        return ref.adapter;
    }

    private static AdAdapter getOpenSession(GamBannerAd ref) {
        return ref.adapter;
    }

    private static WeakReference<AdManagerAdView> getAdViewRef(GamBannerAd ref) {
        return ref.adRef;
    }

    private static AdAdapter getOpenSessionForBind(GamBannerAd ref) {
        return ref.adapter;
    }

}
