/*
 * Adapts a Facebook rewarded ad to the AdProvider interface. It keeps the ad through a weak
 * reference and builds a FacebookMediationAdapter for the request's SDK, which supplies the bid
 * token, creative id and creative type. Ad unit, SDK and placement info come from the
 * AdRequestInfo. onAdLoaded binds the loaded ad to the adapter, clear resets it, and release runs
 * the base release, then disposes the adapter and clears the request data.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookRewardedWrapper extends AdWrapper implements AdProvider {

    public final FacebookMediationAdapter mediationAdapter;
    public final AdRequestInfo adData;

    public FacebookRewardedWrapper(Object ad, AdRequestInfo adData) {
        setAdReference(new WeakReference<>(ad));
        this.adData = adData;
        this.mediationAdapter = new FacebookMediationAdapter(adData.getSdk());
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return mediationAdapter;
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object ad) {
        // Ignores the argument and reports the adapter's bid token.
        return mediationAdapter.getBidToken();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        // Always reports 0.0 rather than null.
        return 0.0;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return mediationAdapter.getCreativeId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        // The request's SDK is the mediating one, while getAdSdk below always names FACEBOOK as
        // the serving network.
        return adData.getSdk();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        mediationAdapter.bindAd(new WeakReference<>(ad));
    }

    @Override
    public void clear() {
        mediationAdapter.reset();
    }

    @Override
    public void release() {
        super.release();
        mediationAdapter.dispose();
        adData.clear();
    }

    @Nullable
    @Override
    public String getDefaultTag() {
        return null;
    }

    @Nullable
    @Override
    public String getRequestId() {
        // The request id is the request's placement info string.
        return adData.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.REWARDED_AD_JSON;
    }

    @Override
    public CreativeType createAdapter() {
        return mediationAdapter.getCreativeType();
    }
}
