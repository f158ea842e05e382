/*
 * Adapts an InMobi native ad by delegating parsing and content to an InMobiAdHandler built from
 * the registered native config. Content reaches the handler only through onAdLoaded, which passes
 * it a weak reference to parse. getAdObject and getContainer return null, and the creative id and
 * page content come from the handler.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiNativeAdapter extends AdWrapper {

    public final InMobiAdHandler adapter;
    public final AdRequestInfo adUnit;

    public InMobiNativeAdapter(@NonNull Object ref, @NonNull AdRequestInfo adUnit) {
        this.adUnit = adUnit;
        // The cast requires the adapter registered for InMobi native to be a NativeConfig.
        adapter = new InMobiAdHandler((NativeConfig) AdapterManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.NATIVE),
                adUnit.getSdk(), AdFormat.NATIVE, AdObjectType.INMOBI_NATIVE_JSON);
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object adObject) {
        // The handler's creative id is returned whatever object is passed in.
        return adapter.getCreativeId();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return null;
    }

    @Nullable
    public String getHtml() {
        // The handler's publisher content serves as this ad's HTML.
        return adapter.getPubContent();
    }

    @Override
    public void clear() {
        adapter.clear();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adUnit.getSdk();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // The ad id is the handler's creative id.
        return adapter.getCreativeId();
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
    public AdObjectHolder2<?> getAdapterListener() {
        return adapter;
    }

    @Override
    public void onAdLoaded(@Nullable Object view) {
        adapter.parseResponse(new WeakReference<>(view));
    }

    @Override
    public void release() {
        // Releases the handler and then the request info, whereas clear touches only the handler.
        adapter.release();
        adUnit.clear();
    }

    @Override
    public void attachActivity(Activity activity) {

    }

	@Override
	public void onShow() {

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

    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.NATIVE_AD;
    }
}
