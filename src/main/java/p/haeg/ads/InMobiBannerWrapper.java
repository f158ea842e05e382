/*
 * Wraps an InMobi banner by swapping the banner's event listener for inMobiListener.
 * saveOriginalListener finds the listener already set on the banner, and attachListener installs
 * the wrapper's own listener. Each event is forwarded to the saved original after the wrapper's
 * handling. A successful fetch builds a new banner adapter named after the winning buyer, and a
 * dismissal stops that adapter. release puts the original listener back on the banner before
 * dropping the reference, so the app's listener keeps receiving events afterwards.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBannerWrapper extends AdWrapper2<InMobiBanner> {

    /**
     * The app's own listener. If none was found it stays null, and events are then handled but not
     * forwarded.
     */
    public BannerAdEventListener originalListener = null;
    public final BannerAdEventListener inMobiListener = new BannerAdEventListener() {
        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
            // Each callback runs the base listener's behavior first, then any work of the wrapper,
            // then forwards to the original listener. The app therefore sees each event after the
            // wrapper has reacted to it.
            super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
            if (originalListener != null) {
                originalListener.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner) {
            super.onAdLoadSucceeded(inMobiBanner);
            if (originalListener != null) {
                originalListener.onAdLoadSucceeded(inMobiBanner);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            if (originalListener != null) {
                originalListener.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
            // Drops the adapter from any earlier fetch before building one for this creative.
            releaseAdapter();
            String sdk;
            // The buyer name in the bid info picks the adapter's SDK name. For example, bid info
            // {"buyerName":"X"} gives "X", while missing bid info or a missing key falls back to
            // the InMobi name.
            if (adMetaInfo.getBidInfo() != null) {
                sdk = adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName());
            } else {
                sdk = AdSdk.INMOBI.getName();
            }
            // The creative id becomes the placement info of the request info built by
            // createAdInfo.
            adapter = AdSdkResolver.createBanner(AdSdk.INMOBI, false, sdk, context, listener, createAdInfo(adRef.get(), adMetaInfo.getCreativeID(), adMetaInfo), adRef.get(), null);
            // createBanner may return null here, so the load is passed on only when an adapter
            // exists.
            if (adapter != null) {
                adapter.onAdLoaded(adRef.get());
            }
            if (originalListener != null) {
                originalListener.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
            }
        }

        @Override
        public void onAdFetchFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            if (originalListener != null) {
                originalListener.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onAdClicked(inMobiBanner, map);
            if (originalListener != null) {
                originalListener.onAdClicked(inMobiBanner, map);
            }
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiBanner inMobiBanner) {
            super.onUserLeftApplication(inMobiBanner);
            if (originalListener != null) {
                originalListener.onUserLeftApplication(inMobiBanner);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {
            super.onAdDisplayed(inMobiBanner);
            if (originalListener != null) {
                originalListener.onAdDisplayed(inMobiBanner);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiBanner inMobiBanner) {
            super.onAdDismissed(inMobiBanner);
            // Stops the adapter on dismissal but does not release it, so it stays until the next
            // fetch replaces it.
            if (adapter != null) {
                adapter.onStop();
            }
            if (originalListener != null) {
                originalListener.onAdDismissed(inMobiBanner);
            }
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiBanner, map);
            if (originalListener != null) {
                originalListener.onRewardsUnlocked(inMobiBanner, map);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            super.onRequestPayloadCreated(bytes);
            if (originalListener != null) {
                originalListener.onRequestPayloadCreated(bytes);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            if (originalListener != null) {
                originalListener.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        }
    };

    public InMobiBannerWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull InMobiBanner ad) {
        super(context, listener, ad, AdFormat.BANNER);
        setupListeners();
    }

    @Override
    public void release() {
        // Restoring the saved listener before super.release leaves the banner wired to the app's
        // listener instead of this wrapper's. If no listener was saved, null is set.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setListener(originalListener);
        }
        super.release();
        originalListener = null;
    }

    // Looks up the listener currently set on the banner so events can be forwarded to it
    @Override
    public void saveOriginalListener() {
        originalListener = AdObjectFinder.findAdObjectOrNull(AdObjectType.INMOBI_BANNER_LISTENER, BannerAdEventListener.class, adRef.get(), 3);
    }

    @Override
    @Nullable
    public Object createAdObject() {
        // No extra object is supplied for InMobi, because events arrive through the listener set
        // in attachListener.
        return null;
    }

    @Override
    public void attachListener() {
        // Once the listener is replaced, the original one is reachable only through
        // originalListener, so it has to be saved before this runs.
        if (adRef != null && adRef.get() != null) {
            adRef.get().setListener(inMobiListener);
        }
    }

    @NonNull
    public AdRequestInfo createAdInfo(InMobiBanner ad, String s, Object o) {
        // Here s is the creative id from the fetch, and o is ignored.
        AdRequestInfo adConfig = new AdRequestInfo(AdSdk.INMOBI, ad);
        adConfig.setPlacementInfo(s);
        return adConfig;
    }
}
