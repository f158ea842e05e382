package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.InMobiInterstitial;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

/**
 * Wraps an InMobiInterstitial shown as an interstitial: the same listener swap as InMobiRewardedAd,
 * with the interstitial adapter.
 */
public class InMobiInterstitialAd extends InMobiRewardedAd {

    public InMobiInterstitialAd(@NonNull AdEventReporter context, @Nullable AHListener listener, @NonNull InMobiInterstitial adObject) {
        super(context, listener, adObject, AdFormat.INTERSTITIAL);
    }
}
