/*
 * Wraps a Vungle rewarded ad by standing between the ad and the app's PlayAdCallback. The
 * wrapper's ad object is internalCallback, which passes start, end and click events to the current
 * adapter and then forwards the events to playAdCallback. Each onAdStart replaces the adapter with
 * a new VungleRewardedAd2, and the later end and click events reach that adapter. No listener is
 * read from or set on the ad itself; the app's callback arrives through the constructor.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleRewardedWrapper extends AdWrapper2<VungleRewardedAd> {

    public final PlayAdCallback playAdCallback;

    public VungleRewardedWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull PlayAdCallback playAdCallback, @NonNull VungleRewardedAd ad) {
        super(context, listener, ad, AdFormat.REWARDED);
        // Set before setupListeners, which runs after super returns so that internalCallback and
        // this field are already initialized.
        this.playAdCallback = playAdCallback;
        setupListeners();
    }

    @Override
    public void saveOriginalListener() {
    }

    @NonNull
    @Override
    public Object createAdObject() {
        // Whatever consumes the wrapper's ad object receives this forwarding callback rather than
        // playAdCallback itself.
        return internalCallback;
    }

    @Override
    public void attachListener() {

    }

    public final PlayAdCallback internalCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementId) {
            // A new adapter is made on every start, replacing and releasing any earlier one.
            releaseAdapter();
            // The info is built from the ad in adRef with a null placement, so its placementId is
            // null. adapter is non-null right after this line, which is why onAdViewAttached needs
            // no check.
            adapter = new VungleRewardedAd2(context, listener, null, createAdInfo(adRef.get(), null, null), adRef);
            getSessionForStart(VungleRewardedWrapper.this).onAdViewAttached(null);
            if (getPlayCallback(VungleRewardedWrapper.this) != null) {
                getPlayCallback(VungleRewardedWrapper.this).onAdStart(placementId);
            }
        }

        @Override
        public void onAdEnd(String s, boolean b, boolean b1) {
            // The three-argument end closes and then stops the adapter, while the one-argument end
            // below only closes it; both skip the adapter when it is null.
            if (getSessionEndCheck(VungleRewardedWrapper.this) != null) {
                getSessionEndClose(VungleRewardedWrapper.this).onAdClosed();
                getSessionEndStop(VungleRewardedWrapper.this).onStop();
            }
            if (getPlayCallback(VungleRewardedWrapper.this) != null) {
                getPlayCallback(VungleRewardedWrapper.this).onAdEnd(s, b, b1);
            }
        }

        @Override
        public void onAdEnd(String placementId) {
            if (getSessionOnEnd(VungleRewardedWrapper.this) != null) {
                getSessionClose(VungleRewardedWrapper.this).onAdClosed();
            }
            if (getPlayCallback(VungleRewardedWrapper.this) != null) {
                getPlayCallback(VungleRewardedWrapper.this).onAdEnd(placementId);
            }
        }

        @Override
        public void onAdClick(String placementId) {
            // Clicks reach the adapter before the app callback, the same order used for start and
            // end.
            if (getSessionOnClick(VungleRewardedWrapper.this) != null) {
                getSessionForClick(VungleRewardedWrapper.this).onAdClicked();
            }
            if (getPlayCallback(VungleRewardedWrapper.this) != null) {
                getPlayCallback(VungleRewardedWrapper.this).onAdClick(placementId);
            }
        }

        @Override
        public void onAdRewarded(String placementId) {
            // Rewarded, left-application, error and viewed events go straight to playAdCallback
            // without touching the adapter.
            if (getPlayCallback(VungleRewardedWrapper.this) != null) {
                getPlayCallback(VungleRewardedWrapper.this).onAdRewarded(placementId);
            }
        }

        @Override
        public void onAdLeftApplication(String placementId) {
            if (getPlayCallback(VungleRewardedWrapper.this) != null) {
                getPlayCallback(VungleRewardedWrapper.this).onAdLeftApplication(placementId);
            }
        }

        @Override
        public void creativeId(String s) {

        }

        @Override
        public void onError(String placementId, VungleException e) {
            if (getPlayCallback(VungleRewardedWrapper.this) != null) {
                getPlayCallback(VungleRewardedWrapper.this).onError(placementId, e);
            }
        }

        @Override
        public void onAdViewed(String placementId) {
            if (getPlayCallback(VungleRewardedWrapper.this) != null) {
                getPlayCallback(VungleRewardedWrapper.this).onAdViewed(placementId);
            }
        }
    };

    @NonNull
    @Override
    public AdRequestInfo createAdInfo(VungleRewardedAd ad, String placement, Object data) {
        // The record is keyed by the ad's placement reference id; the placement argument only
        // fills placementId and is null when called from onAdStart.
        AdRequestInfo adInfo = new AdRequestInfo(AdSdk.VUNGLE, ad, ad.getPlacementReferenceId());
        adInfo.setPlacementId(placement);
        return adInfo;
    }

    /**
     * Every adapter accessor here returns the same field read at call time, so a handler's null
     * check and its following call each read it separately.
     */
    private static AdAdapter getSessionForStart(VungleRewardedWrapper ref) {
        return ref.adapter;
    }

    private static PlayAdCallback getPlayCallback(VungleRewardedWrapper ref) {
        return ref.playAdCallback;
    }

    private static AdAdapter getSessionEndCheck(VungleRewardedWrapper ref) {
        return ref.adapter;
    }

    private static AdAdapter getSessionEndClose(VungleRewardedWrapper ref) {
        return ref.adapter;
    }

    private static AdAdapter getSessionEndStop(VungleRewardedWrapper ref) {
        return ref.adapter;
    }

    private static AdAdapter getSessionOnEnd(VungleRewardedWrapper ref) {
        return ref.adapter;
    }

    private static AdAdapter getSessionClose(VungleRewardedWrapper ref) {
        return ref.adapter;
    }

    private static AdAdapter getSessionOnClick(VungleRewardedWrapper ref) {
        return ref.adapter;
    }

    private static AdAdapter getSessionForClick(VungleRewardedWrapper ref) {
        return ref.adapter;
    }
}
