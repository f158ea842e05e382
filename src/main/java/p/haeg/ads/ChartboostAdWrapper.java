package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Wraps a Chartboost interstitial session. The SDK is always reported as CHARTBOOST and the format
 * as INTERSTITIAL, while the network SDK comes from the request.
 */
public class ChartboostAdWrapper extends BaseAdWrapper implements AdProvider {
    public final AdRequestInfo params;
    public final ChartboostInterstitialSession adapter;
    public final AdListener2 listener;

    public ChartboostAdWrapper(Object activity, AdRequestInfo params, @Nullable AdListener2 listener, ChartboostInterstitialSession adapter) {
        super();
        setActivityReference(new WeakReference<>(activity));
        this.params = params;
        this.listener = listener;
        this.adapter = adapter;
    }

    @NonNull
    @Override
    public String getDisplayName(@Nullable Object param) {
        // Uses the request's display name when it is non-empty and falls back to the session's
        // creative id otherwise. The name is resolved twice.
        return !TextUtils.isEmpty(params.resolveDisplayName(getNetworkSdk(), getAdSdk())) ? params.resolveDisplayName(getNetworkSdk(), getAdSdk()) : adapter.getCreativeId();
    }

    @Nullable
    @Override
    public Double getPrice() {
        return 0d;
    }

    @Nullable
    @Override
    public String getCreativeId() {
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
    public AdSdk getNetworkSdk() {
        return params.getSdk();
    }

    @Override
    public @NonNull AdFormatInfo getAdFormatInfo() {
        return new AdFormatInfo(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getVersion() {
        return adapter.getAdm();
    }

    @Nullable
    @Override
    public AdSession getAdapter() {
        return adapter;
    }

    @Override
    public void setActivity(@Nullable Object activity) {
        // A real Activity is passed through. For anything else, the stored activity reference is
        // reused if it still exists; with neither, the session is not parsed.
        if (activity instanceof Activity) {
            adapter.parseAd(new WeakReference<>(activity));
        } else if (getActivity() != null) {
            adapter.parseAd(new WeakReference<>(getActivity()));
        }
    }

    @Override
    public void destroy() {
        adapter.onClear();
    }

    @Override
    public void release() {
        // The base release runs first, then the session and request state are cleared.
        super.release();
        adapter.reset();
        params.clear();
    }

    @Nullable
    @Override
    public String getAdId() {
        return adapter.getMarkup();
    }

    @Nullable
    @Override
    public String getAppId() {
        return params.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdListener2 getAdConfig() {
        return listener;
    }

    @Override
    public CreativeType getAdInfo() {
        return adapter.getMediaType();
    }
}
