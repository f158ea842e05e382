/*
 * Adapts a Facebook Audience Network NativeBannerAd to the wrapper base for the native format.
 * prepareAd creates the FacebookNativeEvents mapper and a NativeBannerAdapter keyed by the ad's
 * placement id, and the other overrides read from that adapter.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

/**
 * Wraps a Facebook native banner ad; the adWrapper and event object are built in prepareAd.
 */
public class NativeBannerAdWrapper extends AdWrapperBase<NativeBannerAd> {

    public NativeBannerAdWrapper(@NonNull NativeBannerAd ad,
                                 @NonNull AdEventReporter adEventReporter,
                                 @Nullable AHListener ahListener) {
        super(ad, AdFormat.NATIVE, adEventReporter, ahListener, null);

    }


    @Override
    public void destroy() {
        // Destroying refreshes the adWrapper rather than releasing it.
        adWrapper.clear();
    }

    @Override
    public AdRequestData createAdRecord(@NonNull NativeBannerAd ad, @Nullable JSONObject adInfo) {
        // Reads adWrapper, so it relies on prepareAd having run first.
        return new AdRequestData(ad.getPlacementId(), adWrapper.getAdSdk());
    }

    @Override
    public void prepareAd(@NonNull NativeBannerAd ad) {
        this.jsonMapper = new FacebookNativeEvents();
        this.adWrapper = new NativeBannerAdapter(new AdRequestInfo(AdSdk.FACEBOOK, ad, ad.getPlacementId()));
    }

    @Override
    @Nullable
    public Object getAdObject() {
        // No object is handed out for the network to call back.
        return null;
    }
}
