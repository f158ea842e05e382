/*
 * Wraps an interstitial mediated through ironSource. The ad object is held weakly, and an
 * IronSourceBidTracker built from the config, the request's SDK and its "placement_id" placement
 * extracts the creative id once the ad loads. Price, creative id and bidding id from the wrapper
 * itself are null; the SDK is always IRONSOURCE and the mediation SDK is the request's. release
 * tears down the parent, the tracker and the request info in that order.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceInterstitialAdapter extends AdWrapper {
    public final AdRequestInfo requestInfo;
    public final IronSourceBidTracker session;

    public IronSourceInterstitialAdapter(Object adObject, AdRequestInfo requestInfo, IronSourceInterstitialConfig config) {
        setAdReference(new WeakReference<>(adObject));
        this.requestInfo = requestInfo;
        // The placement comes from getPlacement: a Bundle value under "placement_id", then
        // placementId, then the ad unit id.
        this.session = new IronSourceBidTracker(
                config,
                requestInfo.getSdk(),
                AdFormat.INTERSTITIAL,
                requestInfo.getPlacement("placement_id")
        );
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object parent) {
        // Comes from the tracker, which onAdLoaded fills in.
        return session.getCreativeId();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return requestInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return requestInfo.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        // A new size object on each call, fixed to the interstitial format.
        return new DisplaySize(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getBiddingId() {
        return null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return session;
    }

    @Override
    public void onAdLoaded(Object currentObjectRef) {
        // Uses the weakly held object, not currentObjectRef; if that object has been collected,
        // nothing is extracted.
        if (getAdObject() == null)
            return;
        session.extractCreativeId(new WeakReference<>(getAdObject()));
    }

    @Override
    public void onShow() {
        // The session has nothing to pause.
    }

    @Override
    public void release() {
        super.release();
        session.reset();
        requestInfo.clear();
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return requestInfo.getPlacementInfo();
    }

}
