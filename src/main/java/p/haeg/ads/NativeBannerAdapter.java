/*
 * Adapts a Facebook native banner ad through a FacebookNativeAdData holder created from the
 * request's SDK. Content is passed in only by onAdLoaded; the adapter keeps no ad object or
 * container, so both getters return null. clear reloads the holder, and release clears its ad and
 * the request info.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeBannerAdapter extends AdWrapper {

    public final FacebookNativeAdData adapter;
    public final AdRequestInfo adUnit;

    public NativeBannerAdapter(AdRequestInfo adUnit) {
        this.adUnit = adUnit;
        this.adapter = new FacebookNativeAdData(adUnit.getSdk(), AdFormat.NATIVE, AdObjectType.FACEBOOK_NATIVE_BANNER_JSON);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getAdapterListener() {
        return adapter;
    }

    @Override
    public void onAdLoaded(@Nullable Object view) {
        adapter.loadAd(new WeakReference<>(view));
    }

    @Override
    public void clear() {
        adapter.reload();
    }

    @Override
    public void release() {
        adapter.clearAd();
        adUnit.clear();
    }

    @Override
    public void attachActivity(Activity activity) {

    }

	@Override
	public void onShow() {

	}

	@NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object adObject) {
        // The holder's content type is reported as the creative id, while getCreativeId returns
        // null.
        return adapter.getContentType();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        // eCPM is reported as zero rather than null.
        return 0d;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return adapter.getRequestId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Nullable
    @Override
    public String getExtraData() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adUnit.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adUnit.getSdk();
    }

    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.NATIVE_BANNER_AD;
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        // Reports BANNER size although the holder was built with the NATIVE format.
        return new DisplaySize(AdFormat.BANNER);
    }

}
