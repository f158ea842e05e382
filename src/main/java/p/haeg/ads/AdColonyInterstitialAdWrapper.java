/*
 * Keeps an interstitial ad object behind a weak reference and answers metadata queries about it.
 * Creative id lookup goes to a CreativeIdResolver, and ad unit, mediation SDK and placement info
 * come from the AdRequestInfo passed in. onAdLoaded hands the loaded object to the resolver, and
 * getCreativeIdFor reads whatever the resolver holds at that moment.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdColonyInterstitialAdWrapper extends AdWrapper {

    public final AdRequestInfo adWrapper;
    public final CreativeIdResolver creativeIdResolver;

    public AdColonyInterstitialAdWrapper(AdObjectType adObjectType, Object ad, @NonNull AdRequestInfo wrapper, AdFormat format, AdNetworkConfig2 adapter) {
        setAdReference(new WeakReference<>(ad));
        adWrapper = wrapper;
        creativeIdResolver = new CreativeIdResolver(format, adapter, adObjectType);
    }

    @Override
    @NonNull
    public String getCreativeIdFor(@Nullable Object adObject) {
        // The adObject argument is ignored; a null id from the resolver becomes an empty string to
        // keep the @NonNull contract.
        String id = creativeIdResolver.getCreativeId();
        if (id == null) {
            id = "";
        }
        return id;
    }

    @Override
    @Nullable
    public Double getEcpm() {
        return 0.0;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adWrapper.getSdk();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Nullable
    public String getSeatId() {
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        String id = adWrapper.getAdUnitId();
        if (id == null) {
            id = "";
        }
        return id;
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getExtraData() {
        return null;
    }

    @Nullable
    @Override
    public AdObjectHolder2<?> getAdapterListener() {
        return creativeIdResolver;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        // A weak reference is passed so the resolver does not keep the loaded ad reachable.
        creativeIdResolver.resolveCreativeId(new WeakReference<>(ad));
    }

    @Override
    public void clear() {

    }

    @Override
    public void release() {
        // The base reference is released first, then the request info is cleared; clear() above
        // leaves the resolver untouched.
        super.release();
        adWrapper.clear();
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adWrapper.getPlacementInfo();
    }
}
