/*
 * Wraps a Unity BannerView so its events pass through bannerListener before reaching the app's own
 * listener. The app listener is saved, the banner's listener is swapped for bannerListener, and
 * each load builds a fresh UnityBannerAd that receives the loaded event; release puts the app
 * listener back on the banner.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

public class UnityBannerAdapter extends AdWrapper2<BannerView> {
    /**
     * The app's listener from before the swap; when it is null, events are not forwarded.
     */
    public BannerView.IListener externalListener= null;

    /**
     * Constructs a new UnityBannerAdapter with the provided AdEventReporter, listener, and banner view.
     *
     * @param context      The AdEventReporter instance.
     * @param listener     The listener for ad events.
     * @param unityAd The Unity BannerView.
     */
    public UnityBannerAdapter(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull BannerView unityAd) {
        super(context, listener, unityAd, AdFormat.BANNER);
        setupListeners();
    }

    @Override
    public void saveOriginalListener() {
        // Must be read before attachListener replaces the listener, because release restores this
        // value.
        externalListener=  adRef.get().getListener();
    }

    @Override
    public @Nullable Object createAdObject() {
        return null;
    }

    /**
     * Attaches the bannerListener to the banner view.
     */
    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setListener(bannerListener);
        }
    }


    /**
     * Listener for tracking Unity banner events.
     */
    public final BannerView.IListener bannerListener = new BannerView.IListener() {

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            // The adapter from an earlier load is released before a new one is built, so each load
            // is tracked by its own UnityBannerAd.
            releaseAdapter();
            adapter = new UnityBannerAd(
                    context,
                    listener,
                    null,
                    createAdInfo(bannerView, null, null),
                    bannerView);

            // Tracking is notified before the app's listener sees the load.
            adapter.onAdLoaded(bannerView);
            if (externalListener!= null){
                externalListener.onBannerLoaded(bannerView);
            }

        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            if (externalListener!= null){
                externalListener.onBannerClick(bannerView);
            }
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            if (externalListener!= null){
                externalListener.onBannerFailedToLoad(bannerView,errorInfo);
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            if (externalListener!= null){
                externalListener.onBannerLeftApplication(bannerView);
            }
        }
    };

    @NonNull
    @Override
    public AdRequestInfo createAdInfo(BannerView ad, @Nullable String placementId, @Nullable Object customExtras) {
        // The placementId and customExtras arguments are not used; the placement id comes from the
        // banner view.
        return new AdRequestInfo(AdSdk.UNITY, ad, ad.getPlacementId());
    }

    @Override
    public void release() {
        if (adRef != null && adRef.get() != null) {
            // Restores the app's listener before the base release, so the banner keeps reporting
            // to it afterwards.
            adRef.get().setListener(externalListener);
        }
        super.release();
    }
}
