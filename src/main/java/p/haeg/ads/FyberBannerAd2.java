/*
 * Puts its own Fyber BannerListener between the banner and the caller's listener. Each event is
 * forwarded to listener3 when it is set. onShow also replaces the tracker adapter and reports the
 * wrapper's container to it as loaded.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;

import java.lang.ref.WeakReference;

public class FyberBannerAd2 extends AdWrapper2<FyberBannerWrapper> {
    /**
     * The caller's listener; every handler checks it for null before forwarding.
     */
    public final BannerListener listener3;
    /**
     * Returned by createAdObject, so Fyber's banner events arrive here first.
     */
    public final BannerListener adListener = new BannerListener() {
        @Override
        public void onLoad(@NonNull String placementId) {
            if (getBannerListener(FyberBannerAd2.this) != null) {
                getBannerListener(FyberBannerAd2.this).onLoad(placementId);
            }

        }

        @Override
        public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            // Releases the previous tracker, so each show starts a fresh FyberBannerAd.
            notifyShown(FyberBannerAd2.this);
            // Unlike createAdInfo, the placement ID comes from the event argument rather than from
            // the wrapper.
            AdRequestInfo requestInfo = new AdRequestInfo(AdSdk.FYBER, getWrapperRef(FyberBannerAd2.this).get(), placementId);
            setAdContainer(FyberBannerAd2.this, new FyberBannerAd(getAdContext(FyberBannerAd2.this), getAdListener(FyberBannerAd2.this), null, requestInfo, getWrapperRef(FyberBannerAd2.this).get()));
            // The tracker gets the container held by the weakly referenced wrapper; the impression
            // data reaches only listener3.
            if (getAdContainer(FyberBannerAd2.this) != null) {
                getAdapterForContainer(FyberBannerAd2.this).onAdLoaded(getAdRefForContainer(FyberBannerAd2.this).get().getContainer());
            }
            // The caller hears about the show after the tracker has been set up.
            if (getBannerListener(FyberBannerAd2.this) != null) {
                getBannerListener(FyberBannerAd2.this).onShow(placementId, impressionData);
            }
        }

        @Override
        public void onError(@NonNull String placementId, BannerError error) {
            if (getBannerListener(FyberBannerAd2.this) != null) {
                getBannerListener(FyberBannerAd2.this).onError(placementId, error);
            }
        }

        @Override
        public void onClick(@NonNull String placementId) {
            if (getBannerListener(FyberBannerAd2.this) != null) {
                getBannerListener(FyberBannerAd2.this).onClick(placementId);
            }
        }

        @Override
        public void onRequestStart(@NonNull String placementId) {
            if (getBannerListener(FyberBannerAd2.this) != null) {
                getBannerListener(FyberBannerAd2.this).onRequestStart(placementId);
            }
        }
    };

    /**
     * Always uses the BANNER format; setupListeners runs only after listener3 is assigned.
     */
    public FyberBannerAd2(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull FyberBannerWrapper ad, @NonNull BannerListener callback) {
        super(context, listener, ad, AdFormat.BANNER);
        this.listener3 = callback;
        setupListeners();
    }

    @Override
    public void saveOriginalListener() {
    }

    @Nullable
    @Override
    public Object createAdObject() {
        // The same listener instance is returned on every call.
        return adListener;
    }

    @Override
    public void attachListener() {
    }

    @NonNull
    public AdRequestInfo createAdInfo(FyberBannerWrapper ad, String unitId, Object objectContext) {
        // Reads the placement ID from the wrapper, whereas onShow uses the one passed with the
        // event.
        return new AdRequestInfo(AdSdk.FYBER, ad, ad.getPlacementId());
    }

    private static void notifyShown(FyberBannerAd2 ad) {
        ad.releaseAdapter();
    }

    private static AdAdapter setAdContainer(FyberBannerAd2 ad, AdAdapter container) {
        ad.adapter = container;
        return container;
    }

    private static AdEventReporter getAdContext(FyberBannerAd2 ad) {
        return ad.context;
    }

    private static AHListener getAdListener(FyberBannerAd2 ad) {
        return ad.listener;
    }

    private static WeakReference<FyberBannerWrapper> getWrapperRef(FyberBannerAd2 ad) {
        return ad.adRef;
    }

    private static AdAdapter getAdContainer(FyberBannerAd2 ad) {
        return ad.adapter;
    }

    private static WeakReference<FyberBannerWrapper> getAdRefForContainer(FyberBannerAd2 ad) {
        return ad.adRef;
    }

    private static AdAdapter getAdapterForContainer(FyberBannerAd2 ad) {
        return ad.adapter;
    }

    private static BannerListener getBannerListener(FyberBannerAd2 ad) {
        return ad.listener3;
    }
}
