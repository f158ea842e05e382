package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.facebook.ads.AudienceNetworkActivity;

import org.json.JSONObject;

/**
 * Interstitial adapter for Facebook Audience Network. It tracks the shown activity's WebView and
 * audio track.
 */
public class FacebookInterstitialAdapter extends BaseAd {

    public final String activityClassName = "com.facebook.ads.AudienceNetworkActivity";

    public InterstitialAdConfig2 interstitialConfig;


    public FacebookInterstitialAdapter(
            @NonNull AdEventReporter context,
            @Nullable AHListener listener,
            @Nullable AdCallback callback,
            @NonNull AdRequestInfo adInfo,
            @NonNull Object adObject
    ) {
        super(context, listener, callback, adInfo, adObject,AdFormat.INTERSTITIAL, new AudioTrackMediaSource(AdViewType.FACEBOOK_INTERSTITIAL_AUDIO_TRACK));
        loadInterstitialConfig();
        bindAd(adObject, adInfo, null);
    }

    @Override
    public void initPresenter(Object adObject, AdRequestInfo adInfo) {
        presenter = new InterstitialPresenter(adObject, adInfo);
    }


    @Nullable
    @Override
    public String getActivityClassName() {
        return activityClassName;
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object mediationAd, @Nullable String dataForSdkResolving) {
        return mediationAd;
    }

    @Override
    public void onShow(@Nullable Object o) {

        // The tracker is paused before display work begins, and notifyResult later reports the
        // dispatched result.
        if (getTracker() != null)
            getTracker().onPause();
        if (CommonUtils.isClassAvailable(activityClassName)) {
            Activity activity = ReflectionUtils.getCurrentActivity();
            // The presenter gets the activity only if it is Facebook's ad activity; the helper and
            // the WebView search get whatever activity is current.
            if (activity instanceof AudienceNetworkActivity) {
                presenter.attachWebView(activity);
            }
            activityHelper.attachActivity(activity);
            AdViewFinder.findAdObjectAsync(
                    AdViewType.FACEBOOK_INTERSTITIAL_WEBVIEW,
                    WebView.class,
                    activity,
                    interstitialConfig.getWebViewConfig().getJsonMD(),
                    view -> {
                        if (view != null) {
                            viewTracker.attach(view);
                        }
                    }
            );
        }
        // The result is dispatched even when the Facebook activity class is missing.
        resultDispatcher.dispatch(o, interstitialConfig.getSettings(), response -> {
            if (getTracker() != null)
                getTracker().notifyResult(response.getResult());
        });
    }

    @Nullable
    @Override
    public Object handleActivity(@Nullable Object mediationAd) {
        return adHolder.getDisplayedAd();
    }

    @Nullable
    @Override
    public JSONObject getAdData(@NonNull Object view) {
        Object data = presenter.getModel().getData();
        return data != null ? (JSONObject) data : null;
    }

    public final void loadInterstitialConfig() {
        interstitialConfig = (InterstitialAdConfig2) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
    }

}
