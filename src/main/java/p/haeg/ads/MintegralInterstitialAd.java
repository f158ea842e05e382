/*
 * Adapts Mintegral's MBInterstitialHandler to the SDK's interstitial wrapper. The constructor
 * builds a MintegralInterstitialWrapper around the handler and calls its onAdLoaded at once. The
 * listener hooks are left empty, and createAdObject returns null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * Wraps Mintegral's older MBInterstitialHandler. It has no listener to swap, so the ad is tracked
 * as loaded from the moment it is added.
 */
public class MintegralInterstitialAd extends AdWrapper2<MBInterstitialHandler> {

    public MintegralInterstitialAd(@NonNull MBInterstitialHandler ad, @NonNull AdEventReporter context, @Nullable AHListener listener) {
        super(context, listener, ad, AdFormat.INTERSTITIAL);
        // Both the ad unit id and the extra value are null here, so the request info carries no ad
        // unit.
        adapter = new MintegralInterstitialWrapper(context, listener, null, createAdInfo(ad, null, null), ad);
        adapter.onAdLoaded(ad);
    }

    @Override
    public void saveOriginalListener() {
    }

    @Nullable
    @Override
    public Object createAdObject() {
        return null;
    }

    @Override
    public void attachListener() {
    }

    @NonNull
    @Override
    public AdRequestInfo createAdInfo(@NonNull MBInterstitialHandler ad, @Nullable String adUnitId, @Nullable Object extra) {
        // The extra argument is not used, so only the SDK, the handler and the ad unit id reach
        // the request info.
        return new AdRequestInfo(AdSdk.MINTEGRAL, ad, adUnitId);
    }
}
