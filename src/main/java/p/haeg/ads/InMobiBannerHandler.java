/*
 * Wraps an InMobi banner for inspection. The ad is held weakly, and an InMobiAdHandler built from
 * the banner JSON config parses the loaded ad and then supplies the placement id, markup and
 * impression id. The container and creative id come from the request info. release detaches the
 * ad's hierarchy listener and drops the ad, the parser state and the request info.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiBannerHandler extends AdWrapper {
    public final InMobiAdHandler adapter;
    public final WeakReference<Object> adRef;
    public final AdRequestInfo adInfo;

    public InMobiBannerHandler(
            Object adObject,
            AdRequestInfo adInfo,
            BannerAdConfig jsonDetails
    ) {
        this.adRef = new WeakReference<>(adObject);
        this.adInfo = adInfo;
        // The parser is created once per handler and reused across loads; clear leaves it
        // untouched.
        this.adapter = new InMobiAdHandler(jsonDetails, adInfo.getSdk(), AdFormat.BANNER, AdObjectType.INMOBI_BANNER_JSON);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return adInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdObjectHolder2<?> getAdapterListener() {
        return adapter;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // Unlike release, this works on the ad passed in, not on the weakly held one.
        adapter.parseResponse(new WeakReference<Object>(adObject));
    }

    @Override
    public void clear() {
    }

    @Override
    public void release() {
        // Only a ViewGroup ad has a hierarchy listener to remove. The view is read through the
        // weak reference, so an ad that has already been collected is skipped.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        adapter.release();
        adInfo.clear();
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    public void onPause() {
    }

    @Nullable
    @Override
    public String getPlacementId() {
        // The mediation network's name from the request wins. Otherwise the placement id parsed
        // from the ad is returned, which is also what getAdUnitId returns.
        if (!TextUtils.isEmpty(adInfo.networkNameFor(getMediationSdk(), getAdSdk()))) {
            return adInfo.networkNameFor(getMediationSdk(), getAdSdk());
        }
        return adapter.getAsPlacementId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adapter.getAsPlacementId();
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    public String getMarkup() {
        return adapter.getPubContent();
    }

    @Nullable
    @Override
    public String getRequestId() {
        return adapter.getImpressionId();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return 0.0;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adInfo.getPlacementInfo();
    }
}
