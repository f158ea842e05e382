/*
 * Adapts a Facebook native ad to AdWrapper by passing ad state to a FacebookNativeAdData and
 * request details to the AdRequestInfo. The FacebookNativeAdData is built for the request's SDK,
 * the NATIVE format and FACEBOOK_NATIVE_JSON. Loaded ad objects go to adData through a weak
 * reference. clear asks adData to reload, while release clears the ad and the request info.
 * Several getters return fixed values: getAdSdk gives FACEBOOK, the eCPM is 0.0, and the
 * container, ad object, default tag and extra data are null.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeAd extends AdWrapper {

    public final FacebookNativeAdData adData;
    public final AdRequestInfo requestInfo;

    public FacebookNativeAd(AdRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
        adData = new FacebookNativeAdData(requestInfo.getSdk(), AdFormat.NATIVE, AdObjectType.FACEBOOK_NATIVE_JSON);
    }

    @Override
    public @Nullable AdSdk getMediationSdk() {
        return requestInfo.getSdk();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public @NonNull DisplaySize getConfig() {
        return null;
    }

    @Override
    public @Nullable AdObjectHolder2 getAdapterListener() {
        return adData;
    }

    @Override
    public AdListener2 getAdConfig() {
        return AdListener2.NATIVE_AD;
    }

    @Override
    public void onAdLoaded(@Nullable Object nativeAdObject) {
        // The weak reference lets the native object be collected even while adData still holds the
        // reference.
        adData.loadAd(new WeakReference<Object>(nativeAdObject));
    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public void clear() {
        adData.reload();
    }


    @Override
    public void release() {
        adData.clearAd();
        requestInfo.clear();
    }

    @Override
    public void onShow() {

    }

    @Override
    public @NonNull AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Override
    public @Nullable String getRequestId() {
        return adData.getRequestId();
    }

    /**
     * The argument is ignored; the result is adData's content type.
     */
    @Override
    public @NonNull String getCreativeIdFor(@Nullable Object wv) {
        return adData.getContentType();
    }

    @Override
    public @Nullable Double getEcpm() {
        return 0.0;
    }

    @Override
    public @Nullable String getDefaultTag() {
        return null;
    }

    @Override
    public @Nullable String getExtraData() {
        return null;
    }

    @Override
    public @Nullable Object getAdObject() {
        return null;
    }

    @Override
    public @Nullable String getAdUnitId() {
        return requestInfo.getAdUnitId();
    }

    @Override
    public @Nullable String getPlacementInfo() {
        return requestInfo.getPlacementInfo();
    }
}
