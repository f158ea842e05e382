/*
 * Wraps a Facebook banner ad for inspection. It holds the ad weakly alongside its request info,
 * and once the ad loads it pulls a response JSON out of the ad object using the JSON details from
 * the Facebook banner adapter. Markup, request id and the fallback creative id are then read from
 * that JSON, while container and creative id come from the request info. release drops the ad, the
 * JSON and the request info.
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

import org.json.JSONObject;

public class FacebookBannerHandler extends AdWrapper {
    public AdNetworkConfigs adapter;
    public final WeakReference<Object> adRef;
    public final AdRequestInfo adInfo;
    /**
     * Null until onAdLoaded finds it and again after release. The getters that read it return null
     * while it is null.
     */
    public JSONObject responseJson;

    public FacebookBannerHandler(
            Object adObject,
            AdRequestInfo adInfo
    ) {
        this.adRef = new WeakReference<>(adObject);
        this.adInfo = adInfo;
        initAdapter();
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
    public AdObjectHolder2 getAdapterListener() {
        return null;
    }

    @NonNull
    @Override
    public String getCreativeIdFor(@Nullable Object adObject) {
        // The mediation network's name from the request wins. The "ct" value from the response
        // JSON is used only when that name is empty, and null is returned when neither exists.
        if (!TextUtils.isEmpty(adInfo.networkNameFor(getMediationSdk(), getNonNullAdSdk()))) {
            return adInfo.networkNameFor(getMediationSdk(), getNonNullAdSdk());
        } else if (responseJson != null) {
            return responseJson.optString("ct");
        }
        return null;
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return null;
    }

    @NonNull
    @Override
    public DisplaySize getConfig() {
        return new DisplaySize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getData() {
        return responseJson != null ? responseJson.optString("markup") : null;
    }

    @Nullable
    @Override
    public String getRequestId() {
        return responseJson != null ? responseJson.optString("request_id") : null;
    }

    @Nullable
    @Override
    public Double getEcpm() {
        return 0.0;
    }

    @NonNull
    @Override
    public AdSdk getNonNullAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The search starts from the weakly held ad, not from the argument, so the adObject passed
        // in is ignored. If the ad has been collected, the search receives null.
        responseJson = ReflectionJsonFinder.findJsonObject(
                AdObjectType.FACEBOOK_BANNER_JSON,
                adRef.get(),
                adapter.getJsonDetails().getMe(),
                adapter.getJsonDetails().getKeys(),
                adapter.getJsonDetails().getActualMd(getMediationSdk(), AdFormat.BANNER));
    }

    @Override
    public void attachActivity(Activity activity) {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void clear() {
        // clear only re-fetches the adapter; the parsed JSON is kept.
        initAdapter();
    }

    @Override
    public void release() {
        adRef.clear();
        responseJson = null;
        adInfo.clear();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adInfo.getPlacementInfo();
    }

    public final void initAdapter() {
        adapter = (AdNetworkConfigs) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.BANNER);
    }
}
