/*
 * Wraps a MAX interstitial and the app's MaxAdListener. createAdObject returns maxListener, which
 * forwards every MAX callback to the app listener after updating an inner adapter. On load it
 * builds request info from the MAX ad, asks AdSdkResolver which network served it, looks up that
 * network's own ad object and creates a per-network interstitial adapter; later display, hide and
 * click callbacks drive that adapter. The callbacks share the inherited adapter field, the MAX ad
 * in adRef and lastClickTime.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

public class MaxInterstitialWrapper extends AdWrapper2<MaxInterstitialAd> {

    /**
     * Every callback checks this for null before forwarding, and forwards after the inner adapter
     * has been updated.
     */
    public final MaxAdListener adListener;

    public MaxInterstitialWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull MaxInterstitialAd ad, @NonNull MaxAdListener adListener) {
        super(context, listener, ad, AdFormat.INTERSTITIAL);
        this.adListener = adListener;
        setupListeners();
        // Seeding with the construction time means a click within 200 ms of construction is also
        // dropped.
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    public void saveOriginalListener() {
    }

    /**
     * Time in milliseconds of the last click that was passed on; only onAdClicked updates it after
     * construction.
     */
    public long lastClickTime;
    @Override
    @Nullable
    public Object createAdObject() {
        // The object this wrapper exposes is the forwarding listener, not the MAX ad.
        return maxListener;
    }

    public final MaxAdListener maxListener = new MaxAdListener() {

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Runs before the adapter field is reassigned below, so each load begins by releasing
            // whatever adapter an earlier load left.
            releaseAdapter();
            AdRequestInfo actualInfo = createAdInfo(adRef.get(), null, null);
            // The MAX ad's creative id is stored as the network name, its network placement as the
            // placement id and the extracted credentials as the bundle.
            actualInfo.setNetworkName(ad.getCreativeId());
            actualInfo.setPlacementId(ad.getNetworkPlacement());
            actualInfo.setBundle(AdUtils.INSTANCE.extractCredentials(ad));
            String adapterClassName = AdUtils.INSTANCE.resolveAdapterClassName(ad);
            // A null result means no supported mediated network was found; the app listener is
            // then told of the load and no adapter is made.
            AdSdk sdk = AdSdkResolver.resolveSdk(AdSdk.MAX, false, adapterClassName, AdFormat.INTERSTITIAL);
            if (sdk == null) {
                if (adListener != null) {
                    adListener.onAdLoaded(ad);
                }
                return;
            }
            Object mediatedAd = resolveAdObject(sdk, ad);
            // The adapter may come back null, in which case only the app listener hears about the
            // load.
            adapter = AdSdkResolver.createInterstitialForSdk(context, listener, null, actualInfo, mediatedAd, sdk);
            if (adapter != null) {
                adapter.onAdLoaded(mediatedAd);
            }
            if (adListener != null) {
                adListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            if (adapter != null) {
                // The attached view passed is the MAX ad held in adRef, not the MaxAd from the
                // callback.
                adapter.onAdViewAttached(adRef.get());
            }
            if (adListener != null) {
                adListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (adapter != null) {
                // The adapter is told the ad closed before it is stopped.
                adapter.onAdClosed();
                adapter.onStop();
            }
            if (adListener != null) {
                adListener.onAdHidden(ad);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            long now = System.currentTimeMillis();
            // ignore clicks that follow the previous one within 200 ms
            if (now - lastClickTime < 200) return;
            lastClickTime = now;
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (adListener != null) {
                adListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // Load and display failures reach only the app listener; the inner adapter is not
            // told.
            if (adListener != null) {
                adListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (adListener != null) {
                adListener.onAdDisplayFailed(ad, error);
            }
        }
    };

    @Override
    public void attachListener() {
    }

    @NonNull
    public AdRequestInfo createAdInfo(@NonNull MaxInterstitialAd ad, String placement, Object passedAd) {
        // placement and passedAd are ignored; the info always names MAX with the wrapped ad and
        // its ad unit id.
        return new AdRequestInfo(AdSdk.MAX, ad, ad.getAdUnitId());
    }

    // Looks up the mediated network's own ad object inside the MAX ad; falls back to the given object
    public final Object resolveAdObject(AdSdk sdk, Object adTarget) {
        Object adObject;
        // Each case casts that SDK's registered interstitial config and searches with its md
        // value; ADMOB and GAM both look for Google's InterstitialAd type. Any other SDK falls
        // straight through to the fallback.
        switch (sdk) {
            case ADMOB:
                InterstitialAdConfig3 adMobAdapter = (InterstitialAdConfig3) AdapterManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
                adObject = AdObjectFinder.findAdObjectOrNull(AdObjectType.ADMOB_INTERSTITIAL_OBJECT, InterstitialAd.class, adTarget, adMobAdapter.getGenericConfig().getMd());
                if (adObject != null) {
                    return adObject;
                }
                break;
            case GAM:
                GamInterstitialConfig gamAdapter = (GamInterstitialConfig) AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.INTERSTITIAL);
                adObject = AdObjectFinder.findAdObjectOrNull(AdObjectType.GAM_INTERSTITIAL_OBJECT, InterstitialAd.class, adTarget, gamAdapter.getObjConfig().getMd());
                if (adObject != null) {
                    return adObject;
                }
                break;
            case FACEBOOK:
                InterstitialAdConfig2 facebookAdapter = (InterstitialAdConfig2) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
                // The class is checked by name first, so the Facebook class literal below is
                // evaluated only when that SDK is present; the same holds for Mintegral.
                if (AdUtils2.isClassAvailable("com.facebook.ads.InterstitialAd")) {
                    adObject = AdObjectFinder.findAdObjectOrNull(AdObjectType.FACEBOOK_INTERSTITIAL_OBJECT, com.facebook.ads.InterstitialAd.class, adTarget, facebookAdapter.getMaxAdViewConfig().getMd());
                    if (adObject != null) {
                        return adObject;
                    }
                }
                break;
            case MINTEGRAL:
                InterstitialNetworkConfig mintegralAdapter = (InterstitialNetworkConfig) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL);
                if (AdUtils2.isClassAvailable("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler")) {
                    adObject = AdObjectFinder.findAdObjectOrNull(AdObjectType.MINTEGRAL_INTERSTITIAL_VIDEO_HANDLER, MBInterstitialVideoHandler.class, adTarget, mintegralAdapter.getMaxAdViewDetails().getMd());
                    if (adObject != null) {
                        return adObject;
                    }
                }
                break;
        }
        return adTarget;
    }
}
