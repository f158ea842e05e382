/*
 * Wraps an ironSource rewarded ad by placing its own RewardedVideoListener between ironSource and
 * the app's listener. createAdObject hands out videoListener; each callback forwards to
 * rewardedListener when it is set, and open, close and click also drive an inner adapter that is
 * built on open. A registered ImpressionDataListener keeps the latest ImpressionData so the open
 * handler can name the ad network. release unregisters that listener and drops rewardedListener,
 * after which callbacks no longer reach the app.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.json.JSONObject;

public class IronSourceRewardedAdapter2 extends AdWrapper2<IronsourceRewardedAd> {

    public ImpressionData impressionData;
    public RewardedVideoListener rewardedListener;

    public IronSourceRewardedAdapter2(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull RewardedVideoListener rewardedListener, @Nullable IronsourceRewardedAd instance) {
        super(context, listener, instance, AdFormat.REWARDED);
        this.rewardedListener = rewardedListener;
        // Starts with impression data built from an empty JSON object, so the open handler has an
        // object to read before any impression arrives.
        impressionData = new ImpressionData(new JSONObject());
        // setupListeners runs after rewardedListener is stored and also registers
        // impressionListener with ironSource.
        setupListeners();
    }

    public final RewardedVideoListener videoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            AdAdapter adInstance;
            // releaseAdapter runs before any new adapter is built, even when no activity is found.
            releaseAdapter();
            Activity activity = ReflectionUtils.getCurrentActivity();
            // The network name comes from the last impression, e.g. a reported network name, or
            // else the ironSource SDK name when none was reported.
            String adNetwork = impressionData.getAdNetwork() != null ? impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getName();
            // With no current activity, no adapter is built and the app's open callback is not
            // forwarded either.
            if (activity != null) {
                // createAdInfo reads the placement ID from the held ad; onAdViewAttached is called
                // only when the resolver returned an adapter.
                adInstance = adapter = AdSdkResolver.createRewarded(AdSdk.IRONSOURCE, false, adNetwork, context, listener, createAdInfo(adRef.get(), null, null), activity);
                if (adInstance != null) adapter.onAdViewAttached(activity);
                if (rewardedListener != null) rewardedListener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Close and click go to the inner adapter first, then to the app, and each step is
            // skipped when its target is null.
            if (adapter != null) adapter.onAdClosed();
            if (rewardedListener != null) rewardedListener.onRewardedVideoAdClosed();
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
            if (rewardedListener != null) rewardedListener.onRewardedVideoAvailabilityChanged(isAvailable);
        }

        @Override
        public void onRewardedVideoAdStarted() {
            if (rewardedListener != null) rewardedListener.onRewardedVideoAdStarted();
        }

        @Override
        public void onRewardedVideoAdEnded() {
            if (rewardedListener != null) rewardedListener.onRewardedVideoAdEnded();
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            if (rewardedListener != null) rewardedListener.onRewardedVideoAdRewarded(placement);
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            if (rewardedListener != null) rewardedListener.onRewardedVideoAdShowFailed(error);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            if (adapter != null) adapter.onAdClicked();
            if (rewardedListener != null) rewardedListener.onRewardedVideoAdClicked(placement);
        }


    };

    public final ImpressionDataListener impressionListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData _impressionData) {
            // Each successful impression overwrites the last, so the open handler sees the most
            // recent one.
            impressionData = _impressionData;
        }
    };


    @Override
    public void saveOriginalListener() {
        // Intentionally empty.
    }

    @Nullable
    public Object getAdListener() {
        return getAdObject();
    }

    @Override
    public void attachListener() {
        // Intentionally empty.
    }

    @NonNull
    public AdRequestInfo createAdInfo(@Nullable IronsourceRewardedAd _adObject, String str, Object obj) {
        // A null ad gives a null placement ID; str and obj are not used.
        return new AdRequestInfo(AdSdk.IRONSOURCE, _adObject, _adObject != null ? _adObject.getPlacementId() : null);
    }

    @Nullable
    @Override
    public Object createAdObject() {
        // Supplies videoListener as the created object, which is how ironSource callbacks reach
        // the handlers above.
        return videoListener;
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        IronSource.addImpressionDataListener(impressionListener);
    }


    @Override
    public void release() {
        super.release();
        // Removing impressionListener balances the add in setupListeners; with rewardedListener
        // null, later callbacks stop at the inner adapter.
        IronSource.removeImpressionDataListener(impressionListener);
        rewardedListener = null;
    }

}
