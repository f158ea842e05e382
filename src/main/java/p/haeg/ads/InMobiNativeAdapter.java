package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * InMobi native wrapper; the config handed to the handler is read from AdapterManager and cast to
 * NativeConfig.
 */
public class InMobiNativeAdapter extends AdWrapper {

    public final InMobiAdHandler adapter;
    public final AdMetadata adUnit;

    /**
     * The ref argument is not stored, so getAdObject and getAdView return null.
     */
    public InMobiNativeAdapter(@NonNull Object ref, @NonNull AdMetadata adUnit) {
        this.adUnit = adUnit;
        adapter = new InMobiAdHandler((NativeConfig) AdapterManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.NATIVE),
                adUnit.getSdk(), AdFormat.NATIVE, AdObjectType.INMOBI_NATIVE_JSON);
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object adObject) {
        return adapter.getCreativeId();
    }

    @Nullable
    @Override
    public Double getPrice() {
        return null;
    }

    @Nullable
    @Override
    public String getHtml() {
        return adapter.getHtml();
    }

    @Override
    public void refresh() {
        adapter.reload();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.INMOBI;
    }

    @Nullable
    @Override
    public AdSdk getPlacementSdk() {
        return adUnit.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getFormat() {
        // Returns null although the method is marked @NonNull; callers must still check for null.
        return null;
    }

    @Nullable
    @Override
    public String getAdId() {
        // The ad id is the handler's ad markup.
        return adapter.getAdMarkup();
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
        adapter.loadAd(new WeakReference<>(view));
    }

    @Override
    public void destroy() {
        // Releases the handler before clearing the ad unit.
        adapter.release();
        adUnit.clear();
    }

    @Override
    public void onActivity(Activity activity) {

    }

	@Override
	public void onResume() {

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

    @Override
    public AdListener2 getAdType() {
        return AdListener2.NATIVE_AD;
    }
}
