package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Interstitial wrapper for IronSource that delegates ad id, attach, pause and release to a per-ad
 * session.
 */
public class IronSourceInterstitialAdapter extends BaseAdWrapper {
    public final AdRequestInfo requestInfo;
    public final IronSourceInterstitialSession session;

    public IronSourceInterstitialAdapter(Object adObject, AdRequestInfo requestInfo, IronSourceInterstitialConfig config) {
        // Only a weak reference is held, so this wrapper does not keep the ad object alive.
        setReference(new WeakReference<>(adObject));
        this.requestInfo = requestInfo;
        this.session = new IronSourceInterstitialSession(
                config,
                requestInfo.getSdk(),
                AdFormat.INTERSTITIAL,
                requestInfo.getPlacement("placement_id")
        );
    }

    @NonNull
    @Override
    public String getAdId(@Nullable Object parent) {
        return session.getAdId();
    }

    @Nullable
    @Override
    public Double getPrice() {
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
    public AdSdk getSdk() {
        return requestInfo.getSdk();
    }

    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        return new AdFormatInfo(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getBidToken() {
        return null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getSession() {
        return session;
    }

    @Override
    public void onAdObjectSet(Object currentObjectRef) {
        // Does nothing once the weakly held ad has been collected.
        if (getAd() == null)
            return;
        session.attach(new WeakReference<>(getAd()));
    }

    @Override
    public void onPause() {
        session.pause();
    }

    @Override
    public void destroy() {
        // Order matters: the base class is torn down first, then the session, then the request
        // info it reads from.
        super.destroy();
        session.release();
        requestInfo.clear();
    }

    @Nullable
    @Override
    public String getPlacementInfo() {
        return requestInfo.getPlacementInfo();
    }

}
