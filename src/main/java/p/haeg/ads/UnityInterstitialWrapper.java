/*
 * Describes a Unity interstitial to the rest of the SDK: the ad is held weakly, the request info
 * supplies unit id, placement and mediation SDK, and a UnityInterstitialHandler pulls the creative
 * id out of the ad object. Loading and creative-id lookups hand the ad to the handler, and release
 * clears both the handler and the request info.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityInterstitialWrapper extends AdWrapper {

    public final UnityInterstitialHandler adHolder;
    public final AdRequestInfo adInfo;

    public UnityInterstitialWrapper(Object ad, AdRequestInfo adInfo) {
        // A weak reference lets the ad be garbage-collected even while this wrapper is alive.
        setAdReference(new WeakReference<Object>(ad));
        this.adInfo = adInfo;
        adHolder = new UnityInterstitialHandler(adInfo.getSdk());
    }

    @Nullable
    @Override
    public String getNetworkName() {
        return null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object adObject) {
        // A non-empty network name from the request info wins; otherwise the ad is handed to the
        // handler and its parsed id is returned.
        if (!TextUtils.isEmpty(adInfo.networkNameFor(getMediationSdk(), getAdSdk()))) {
            return adInfo.networkNameFor(getMediationSdk(), getAdSdk());
        } else {
            adHolder.loadCid(new WeakReference<>(adObject));
            return adHolder.getParsedId();
        }
    }

    @Nullable
    @Override
    public Double getEcpm() {
        // No eCPM is read; 0.0 is always reported.
        return 0.0;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adHolder.parseId((String) adHolder.getAd());
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return adInfo.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return adHolder;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        adHolder.loadCid(new WeakReference<>(ad));
    }

    @Override
    public void clear() {
        adHolder.refreshAdapter();
    }

    @Override
    public void release() {
        super.release();
        // The base release runs first, then the handler state and request info are cleared.
        adHolder.clearState();
        adInfo.clear();
    }


}
