package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

/**
 * Wraps a Facebook native banner ad; the adapter and event object are built in initAd.
 */
public class NativeBannerAdWrapper extends AdWrapperBase<NativeBannerAd> {

    public NativeBannerAdWrapper(@NonNull NativeBannerAd ad,
                                 @NonNull AdEventReporter adEventReporter,
                                 @Nullable AHListener ahListener) {
        // The last argument is null, so no extra ad info is passed.
        super(ad, AdFormat.NATIVE, adEventReporter, ahListener, null);

    }


    @Override
    public void destroy() {
        // Destroying refreshes the adapter rather than releasing it.
        adapter.refresh();
    }

    @Override
    public AdRequestData buildAdInfoKey(@NonNull NativeBannerAd ad, @Nullable JSONObject adInfo) {
        return new AdRequestData(ad.getPlacementId(), adapter.getSdk());
    }

    @Override
    public void initAd(@NonNull NativeBannerAd ad) {
        this.events = new FacebookNativeEvents();
        this.adapter = new NativeBannerAdapter(new AdRequestInfo(AdSdk.FACEBOOK, ad, ad.getPlacementId()));
    }

    @Override
    @Nullable
    public Object getLoadedAdView() {
        // Always null; this format does not provide a loaded view.
        return null;
    }
}
