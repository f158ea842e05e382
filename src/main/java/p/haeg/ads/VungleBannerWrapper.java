/*
 * Wraps a Vungle banner with its own PlayAdCallback, which forwards the playback events to the
 * app's original callback. Each onAdStart replaces the tracking adapter with a new
 * VungleBannerAdapter built on the banner's container, and the three-argument onAdEnd stops it;
 * the remaining events are forwarded only.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.vungle.banner.VungleNativeAdWrapper;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleBannerWrapper extends AdWrapper2<VungleNativeAdWrapper> {

    public final PlayAdCallback adCallback;

    public VungleBannerWrapper(@NonNull AdEventReporter context,
                               @Nullable AHListener listener,
                               @NonNull VungleNativeAdWrapper adObject,
                               @NonNull PlayAdCallback originalCallback
    ) {
        super(context, listener, adObject, AdFormat.BANNER);
        this.adCallback = originalCallback;
        setupListeners();
    }


    public final PlayAdCallback internalCallback = new PlayAdCallback() {

        // Not forwarded to the original callback; the creative id string is ignored.
        public void creativeId(String s) {
        }

        @Override
        public void onAdStart(String id) {
            // The previous adapter is released first, so each ad start is tracked by a fresh
            // adapter whose placement id is the id Vungle passes in.
            releaseAdapter();
            AdRequestInfo adInfo = createAdInfo(adRef.get(), null, null);
            adInfo.setPlacementId(id);
            adapter = new VungleBannerAdapter(context, listener, null, adInfo, adRef.get().getContainer());
            // The container view, not the wrapper, is what the adapter is built on and told has
            // loaded.
            adapter.onAdLoaded(adRef.get().getContainer());
            if (adCallback != null) {
                adCallback.onAdStart(id);
            }
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            if (adapter != null) {
                // Only this overload stops the adapter; onAdEnd(String) just forwards.
                adapter.onStop();
            }
            if (adCallback != null) {
                adCallback.onAdEnd(id, completed, isCTAClicked);
            }
        }

        @Override
        public void onAdEnd(String id) {
            if (adCallback != null) {
                adCallback.onAdEnd(id);
            }
        }

        @Override
        public void onAdClick(String id) {
            if (adCallback != null) {
                adCallback.onAdClick(id);
            }
        }

        @Override
        public void onAdRewarded(String id) {
            if (adCallback != null) {
                adCallback.onAdRewarded(id);
            }
        }

        @Override
        public void onAdLeftApplication(String id) {
            if (adCallback != null) {
                adCallback.onAdLeftApplication(id);
            }
        }

        @Override
        public void onError(String id, VungleException e) {
            if (adCallback != null) {
                adCallback.onError(id, e);
            }
        }

        @Override
        public void onAdViewed(String id) {
            if (adCallback != null) {
                adCallback.onAdViewed(id);
            }
        }
    };

    @Nullable
    @Override
    public Object createAdObject() {
        // createAdObject supplies the internal callback, not the app's original one.
        return internalCallback;
    }

    @Override
    public void saveOriginalListener() {
    }

    @Override
    public void attachListener() {

    }

    @NonNull
    public AdRequestInfo createAdInfo(@NonNull VungleNativeAdWrapper adObject, String id, Object adObj2) {
        // id and adObj2 are ignored; the info records only VUNGLE and the banner wrapper.
        return new AdRequestInfo(AdSdk.VUNGLE, adObject);
    }


}
