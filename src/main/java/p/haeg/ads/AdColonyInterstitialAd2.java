/*
 * Wraps an AdColony interstitial or rewarded wrapper so that its ad events both drive an AdAdapter
 * tracker and reach the listener the caller passed in. The adColonyListener field is the object
 * handed out through createAdObject. Its onOpened builds the tracker and stores it in the
 * inherited adapter field. The close and click handlers read that same field and skip the tracker
 * while it is null. Each handler ends by forwarding the event to listener2 when it is non-null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

import java.lang.ref.WeakReference;

/**
 * Ties an AdColony interstitial wrapper to an AdAdapter. Its own AdColony listener creates the
 * tracker on open, feeds it close and click events, and forwards every event to the caller's
 * listener.
 */
public class AdColonyInterstitialAd2 extends AdWrapper2<AdColonyInterstitialWrapper> {

    /**
     * The caller's listener; each handler in adColonyListener forwards its event here after any
     * tracker work, so the caller sees events in the order AdColony raises them.
     */
    public final AdColonyInterstitialListener listener2;
    /**
     * Stands in for the caller's listener on the AdColony side, which is why createAdObject
     * returns it; field initializers run before the constructor body, so it already exists when
     * setupListeners is called.
     */
    public final AdColonyInterstitialListener adColonyListener = new AdColonyInterstitialListener() {
        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            // Releases whatever adapter a previous open left behind before a new one is stored, so
            // a second onOpened does not keep two trackers alive.
            notifyOpened(AdColonyInterstitialAd2.this);
            // The tracker is built only once the ad opens, because the opened AdColonyInterstitial
            // is needed. It is stored in the adapter field that the close and click handlers read.
            // A rewarded AdColony ad (ADCOLONY_REWARDED) gets the rewarded tracker.
            AdRequestInfo requestInfo = createAdInfo(getWrapperRef(AdColonyInterstitialAd2.this).get(), null, null);
            setAdContainer(AdColonyInterstitialAd2.this, adFormat == AdFormat.REWARDED ? new AdColonyRewardedAdapter(getAdContext(AdColonyInterstitialAd2.this), getAdListener(AdColonyInterstitialAd2.this), null, requestInfo, ad) : new AdColonyInterstitialAd(getAdContext(AdColonyInterstitialAd2.this), getAdListener(AdColonyInterstitialAd2.this), null, requestInfo, ad));
            // The tracker is told the ad loaded and then that its view attached, both with the
            // opened AdColonyInterstitial, in that order.
            getAdContainer(AdColonyInterstitialAd2.this).onAdLoaded(ad);
            getAdContainer(AdColonyInterstitialAd2.this).onAdViewAttached(ad);
            if (getInterstitialListener(AdColonyInterstitialAd2.this) != null) {
                getInterstitialListener(AdColonyInterstitialAd2.this).onOpened(ad);
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            if (getInterstitialListener(AdColonyInterstitialAd2.this) != null) {
                getInterstitialListener(AdColonyInterstitialAd2.this).onRequestFilled(ad);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (getInterstitialListener(AdColonyInterstitialAd2.this) != null) {
                getInterstitialListener(AdColonyInterstitialAd2.this).onRequestNotFilled(zone);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            // Before onOpened no tracker has been stored, so a close that arrives early is only
            // forwarded.
            if (getAdContainerForClose(AdColonyInterstitialAd2.this) != null) {
                // The tracker is closed first and then stopped; both calls read the same adapter
                // field that the null check read.
                getAdContainerForClosed(AdColonyInterstitialAd2.this).onAdClosed();
                getAdContainerForStop(AdColonyInterstitialAd2.this).onStop();
            }
            if (getInterstitialListener(AdColonyInterstitialAd2.this) != null) {
                getInterstitialListener(AdColonyInterstitialAd2.this).onClosed(ad);
            }
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String product, int engagement) {
            super.onIAPEvent(ad, product, engagement);
            if (getInterstitialListener(AdColonyInterstitialAd2.this) != null) {
                getInterstitialListener(AdColonyInterstitialAd2.this).onIAPEvent(ad, product, engagement);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
            if (getInterstitialListener(AdColonyInterstitialAd2.this) != null) {
                getInterstitialListener(AdColonyInterstitialAd2.this).onExpiring(ad);
            }
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            if (getInterstitialListener(AdColonyInterstitialAd2.this) != null) {
                getInterstitialListener(AdColonyInterstitialAd2.this).onLeftApplication(ad);
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            // Click tracking needs the tracker built in onOpened; a click with no tracker is still
            // forwarded to listener2.
            if (getClickCheckContainer(AdColonyInterstitialAd2.this) != null) {
                getClickContainer(AdColonyInterstitialAd2.this).onAdClicked();
            }
            if (getInterstitialListener(AdColonyInterstitialAd2.this) != null) {
                getInterstitialListener(AdColonyInterstitialAd2.this).onClicked(ad);
            }
        }

        @Override
        public void onAudioStopped(AdColonyInterstitial ad) {
            super.onAudioStopped(ad);
            if (getInterstitialListener(AdColonyInterstitialAd2.this) != null) {
                getInterstitialListener(AdColonyInterstitialAd2.this).onAudioStopped(ad);
            }
        }

        @Override
        public void onAudioStarted(AdColonyInterstitial ad) {
            super.onAudioStarted(ad);
            if (getInterstitialListener(AdColonyInterstitialAd2.this) != null) {
                getInterstitialListener(AdColonyInterstitialAd2.this).onAudioStarted(ad);
            }
        }
    };

    /**
     * Defaults the format to INTERSTITIAL, so onOpened builds an AdColonyInterstitialAd rather
     * than the rewarded adapter.
     */
    public AdColonyInterstitialAd2(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull AdColonyInterstitialListener callback, @NonNull AdColonyInterstitialWrapper ad) {
        this(context, listener, callback, ad, AdFormat.INTERSTITIAL);
    }

    /**
     * Also serves AdColony rewarded ads (ADCOLONY_REWARDED) with AdFormat.REWARDED.
     */
    public AdColonyInterstitialAd2(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull AdColonyInterstitialListener callback, @NonNull AdColonyInterstitialWrapper ad, @NonNull AdFormat adFormat) {
        // The superclass keeps adFormat, which onOpened compares with REWARDED to choose the
        // adapter class.
        super(context, listener, ad, adFormat);
        this.listener2 = callback;
        // Runs last, after listener2 has been assigned.
        setupListeners();
    }

    /**
     * Left empty because the caller's listener arrives through the constructor and is kept in
     * listener2.
     */
    @Override
    public void saveOriginalListener() {
    }

    @Nullable
    @Override
    public Object createAdObject() {
        // The object returned here is the wrapper's own listener, not the caller's, so events pass
        // through the tracker logic first.
        return adColonyListener;
    }

    /**
     * Left empty; whatever installs the object from createAdObject is outside this class.
     */
    @Override
    public void attachListener() {
    }

    @NonNull
    public AdRequestInfo createAdInfo(AdColonyInterstitialWrapper ad, String unitId, Object objectContext) {
        // The unit ID and context arguments are ignored; only the SDK tag and the wrapper go into
        // the request info.
        return new AdRequestInfo(AdSdk.ADCOLONY, ad);
    }

    private static void notifyOpened(AdColonyInterstitialAd2 ad) {
        // Delegates to the inherited releaseAdapter before onOpened stores the replacement
        // tracker.
        ad.releaseAdapter();
    }

    private static AdAdapter setAdContainer(AdColonyInterstitialAd2 ad, AdAdapter container) {
        // Overwrites the shared adapter field that the close and click handlers read.
        ad.adapter = container;
        return container;
    }

    private static AdEventReporter getAdContext(AdColonyInterstitialAd2 ad) {
        return ad.context;
    }

    private static AHListener getAdListener(AdColonyInterstitialAd2 ad) {
        return ad.listener;
    }

    private static WeakReference<AdColonyInterstitialWrapper> getWrapperRef(AdColonyInterstitialAd2 ad) {
        return ad.adRef;
    }

    private static AdAdapter getAdContainer(AdColonyInterstitialAd2 ad) {
        return ad.adapter;
    }

    private static AdColonyInterstitialListener getInterstitialListener(AdColonyInterstitialAd2 ad) {
        return ad.listener2;
    }

    private static AdAdapter getAdContainerForClose(AdColonyInterstitialAd2 ad) {
        return ad.adapter;
    }

    private static AdAdapter getAdContainerForClosed(AdColonyInterstitialAd2 ad) {
        return ad.adapter;
    }

    private static AdAdapter getAdContainerForStop(AdColonyInterstitialAd2 ad) {
        return ad.adapter;
    }

    private static AdAdapter getClickCheckContainer(AdColonyInterstitialAd2 ad) {
        return ad.adapter;
    }

    private static AdAdapter getClickContainer(AdColonyInterstitialAd2 ad) {
        return ad.adapter;
    }
}
