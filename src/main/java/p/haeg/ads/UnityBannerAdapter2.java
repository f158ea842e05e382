/*
 * Banner ad wrapper that holds the ad weakly and answers metadata queries from its AdRequestInfo
 * and a UnityBannerHolder. The creative id is the request info's network name when that is
 * non-empty, and otherwise comes from the holder after it resolves ids from the given ad;
 * onAdLoaded also resolves ids from the stored reference. The ad SDK is fixed, while the mediating
 * SDK is whatever the request info names. release clears the weak reference, the holder and the
 * request info, so getAdObject returns null afterwards.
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

public class UnityBannerAdapter2 extends AdWrapper {

    public final WeakReference<Object> adRef;
    public final AdRequestInfo requestInfo;
    public final UnityBannerHolder holder;

    public UnityBannerAdapter2(Object ad2, AdRequestInfo requestInfo, BannerConfig2 config) {
        this.adRef = new WeakReference<>(ad2);
        this.requestInfo = requestInfo;
        this.holder = new UnityBannerHolder(config, requestInfo.getSdk());
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object ad) {
        // Example: a null or empty name from the request info falls through to the holder, which
        // then parses the id from the given ad.
        String adId = requestInfo.networkNameFor(getMediationSdk(), getAdSdk());
        if (!TextUtils.isEmpty(adId)) {
            return adId;
        }
        // Wraps the argument rather than adRef, so the ad passed by the caller is the one parsed.
        holder.resolveIds(new WeakReference<>(ad));
        return holder.getParsedId();
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return 0.0;
    }

    @Nullable
    public String getActivityClassName() {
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
    public AdSdk getMediationSdk() {
        return requestInfo.getSdk();
    }


    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getDefaultTag() {
        return holder.resolveTag(adRef.get());
    }


    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // Null unless the request's ad object is itself a ViewGroup.
        return requestInfo.getAdObject() instanceof ViewGroup ? (ViewGroup) requestInfo.getAdObject() : null;
    }

    @Override
    @Nullable
    public AdObjectHolder2 getAdapterListener() {
        return holder;
    }


    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        holder.resolveIds(adRef);
    }


    @Override
    public void clear() {
        holder.refresh();
    }



    @Override
    public void release() {
        adRef.clear();
        holder.clear();
        requestInfo.clear();
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    public void onDestroy() {

    }

    @Nullable
    @Override
    public String getPlacementId() {
        return requestInfo.getPlacementInfo();
    }
}
