package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Banner wrapper for Unity Ads. It holds the ad weakly and parses its IDs through
 * UnityBannerHolder.
 */
public class UnityBannerAdapter2 extends BaseAdWrapper {

    public final WeakReference<Object> adRef;
    public final AdRequestInfo requestInfo;
    public final UnityBannerHolder holder;

    public UnityBannerAdapter2(Object ad2, AdRequestInfo requestInfo, UnityBannerConfig config) {
        this.adRef = new WeakReference<>(ad2);
        this.requestInfo = requestInfo;
        this.holder = new UnityBannerHolder(config, requestInfo.getSdk());
    }

    @NonNull
    @Override
    public String getCreativeId(@Nullable Object ad) {
        // An ID supplied with the request takes priority. Parsing the ad object is only the
        // fallback.
        String adId = requestInfo.getCreativeId(getSdk(), getAdSdk());
        if (!TextUtils.isEmpty(adId)) {
            return adId;
        }
        // The fallback wraps the passed ad, not adRef, so the ID comes from whichever object the
        // caller passes in.
        holder.resolveIds(new WeakReference<>(ad));
        return holder.getParsedId();
    }

    @Nullable
    @Override
    public Double getPrice() {
        // The price is always 0.0 and is never null.
        return 0.0;
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        // Banners are shown inline, so there is no ad activity to match.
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
        return AdSdk.UNITY;
    }

    @Nullable
    @Override
    public AdSdk getSdk() {
        return requestInfo.getSdk();
    }


    @NonNull
    @Override
    public AdFormatInfo getAdFormatInfo() {
        return new AdFormatInfo(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getAdMarkup() {
        // The result may be null once the ad has been garbage-collected.
        return holder.resolveTag(adRef.get());
    }


    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer() {
        // The container is the request's ad object, but only when it is itself a ViewGroup.
        // Otherwise this returns null.
        return requestInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) requestInfo.getAdObject() : null;
    }

    @Override
    @Nullable
    public AdObjectHolder2 getAdHolder() {
        return holder;
    }


    @Override
    public void loadAd(@Nullable Object adObject) {
        holder.resolveIds(adRef);
    }


    @Override
    public void refresh() {
        holder.refresh();
    }



    @Override
    public void release() {
        // After release, getAdObject returns null and requestInfo is cleared. The wrapper should
        // not be used again.
        adRef.clear();
        holder.clear();
        requestInfo.clear();
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onDestroy() {

    }

    @Nullable
    @Override
    public String getPlacementName() {
        return requestInfo.getPlacementInfo();
    }
}
