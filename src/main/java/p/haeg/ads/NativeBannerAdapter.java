package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Facebook native banner wrapper; it keeps no ad object or view, so both getters return null.
 */
public class NativeBannerAdapter extends AdWrapper {

    public final FacebookNativeAdData adapter;
    public final AdMetadata adUnit;

    public NativeBannerAdapter(AdMetadata adUnit) {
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
    public ViewGroup getAdView() {
        return null;
    }

    @Nullable
    @Override
    public AdObjectHolder2 getTracker() {
        return adapter;
    }

    @Override
    public void trackView(@Nullable Object view) {
        // Each call hands a fresh weak reference to the tracker, which keeps the view unretained.
        adapter.loadAd(new WeakReference<>(view));
    }

    @Override
    public void refresh() {
        adapter.reload();
    }

    @Override
    public void destroy() {
        adapter.clearAd();
        adUnit.clear();
    }

    @Override
    public void onActivity(Activity activity) {

    }

	@Override
	public void onResume() {

	}

	@NonNull
    @Override
    public String getCreativeId(@Nullable Object adObject) {
        // Creative id is the tracker's content type and the HTML below is its request id; both
        // ignore the arguments.
        return adapter.getContentType();
    }

    @Nullable
    @Override
    public Double getPrice() {
        // Price is a fixed 0.0 rather than null as in the other wrappers.
        return 0d;
    }

    @Nullable
    @Override
    public String getHtml() {
        return adapter.getRequestId();
    }

    @Nullable
    @Override
    public String getAdId() {
        return null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FACEBOOK;
    }

    @Nullable
    @Override
    public String getExtraData() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementName() {
        return adUnit.getPlacementInfo();
    }

    @Nullable
    @Override
    public AdSdk getPlacementSdk() {
        return adUnit.getSdk();
    }

    @Override
    public AdListener2 getAdType() {
        return AdListener2.NATIVE_BANNER_AD;
    }

    @NonNull
    @Override
    public DisplaySize getFormat() {
        // Reported as a banner size even though the tracker was created with the NATIVE format.
        return new DisplaySize(AdFormat.BANNER);
    }

}
