/*
 * Presents a Chartboost interstitial through the common AdProvider interface. Most lookups are
 * delegated to an AdContentParser, and the rest to the request info. The ad object is held only
 * through a weak reference set in the constructor. attachActivity passes either the given activity
 * or that object to the parser. release ends the lifecycle by resetting the parser and clearing
 * the request info after the base class release.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostAdWrapper extends AdWrapper implements AdProvider {
    public final AdRequestInfo params;
    public final AdContentParser adapter;
    public final AdListener2 listener;

    /**
     * The activity argument is stored only as a weak reference through setAdReference, so it can
     * be collected while the wrapper lives.
     */
    public ChartboostAdWrapper(Object activity, AdRequestInfo params, @Nullable AdListener2 listener, AdContentParser adapter) {
        super();
        setAdReference(new WeakReference<>(activity));
        this.params = params;
        this.listener = listener;
        this.adapter = adapter;
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object param) {
        return !TextUtils.isEmpty(params.networkNameFor(getMediationSdk(), getAdSdk())) ? params.networkNameFor(getMediationSdk(), getAdSdk()) : adapter.getCreativeId();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        // Always returns 0, never null.
        return 0d;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // This value comes from the parser's impression id, while getCreativeIdFor may return a
        // network name or the parser's creative id instead.
        return adapter.getImpressionId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return null;
    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        // Returns whatever SDK was recorded on the request info, such as by setSdk in
        // AdSdkResolver, whereas getAdSdk is fixed to CHARTBOOST.
        return params.getSdk();
    }

    @Override
    public @NonNull DisplaySize getConfig() {
        // Reports the interstitial format for every instance.
        return new DisplaySize(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getData() {
        return adapter.getAdm();
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return adapter;
    }

    @Override
    public void attachActivity(@Nullable Activity activity) {
        // A non-null activity takes precedence. With a null activity, the weakly held ad object is
        // parsed if it is still present. If both are absent, nothing is parsed.
        if (activity instanceof Activity) {
            adapter.parseAd(new WeakReference<>(activity));
        } else if (getAdObject() != null) {
            adapter.parseAd(new WeakReference<>(getAdObject()));
        }
    }

    @Override
    public void clear() {
        adapter.onClear();
    }

    @Override
    public void release() {
        // The order is: base release first, then parser reset, then the request info is cleared.
        super.release();
        adapter.reset();
        params.clear();
    }

    @Nullable
    @Override
    public String getExtraData() {
        return adapter.getMarkup();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return params.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdListener2 getAdConfig() {
        return listener;
    }

    @Override
    public CreativeType createAdapter() {
        return adapter.getMediaType();
    }
}
