/*
 * Rewarded-ad adapter that reads its config from AdapterManager and, from more than one callback,
 * tries to extract the ad's JSON web view through AdEventDispatcher. The AtomicBoolean shown gates
 * those attempts: once the dispatcher reports true through setShown, later showAd calls return at
 * once. onAdLoaded tries with the loaded ad object and getAdContent with whatever object it
 * receives, each passing its own tag as the from argument. Ad content comes from the
 * AdContentParser, and ad JSON from the listener of the wrapped ad info.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONObject;

public class ChartboostRewardedAdapter extends BaseAd {

    public RewardedConfigWrapper config;
    public final AdContentParser adProvider;
    public final AtomicBoolean shown = new AtomicBoolean(false);

    public ChartboostRewardedAdapter(@NonNull AdEventReporter adEventReporter, @Nullable AHListener ahListener, @Nullable AdCallback adCallback, @NonNull AdRequestInfo adRequestParams, @NonNull AdContentParser adProvider, @NonNull Object adObject) {
        super(adEventReporter, ahListener, adCallback, adRequestParams, adObject, AdFormat.REWARDED, null);
        this.adProvider = adProvider;
        initConfig();
        // Config is initialised before initialize so that showAd can read config if it is called
        // during binding.
        initialize(adObject, adRequestParams, null);
    }

    @Override
    public void attachAdObject(Object adObject, AdRequestInfo requestInfo) {
        adInfo = new RewardedAdWrapper2(adObject, requestInfo, AdListener2.REWARDED_AD_JSON, adProvider);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return "com.chartboost.sdk.view.CBImpressionActivity";
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object ad, @Nullable String from) {
        return adProvider.getAd();
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);
        showAd(ad, "onAdLoaded");
    }

    @Nullable
    @Override
    public Object getAdContent(@Nullable Object ad) {
        showAd(ad, "onAdDisplayedExcludeData");
        return adProvider.getAd();
    }

    @Override
    @Nullable
    public JSONObject getAdJson(@NonNull Object adObject) {
        Object json = adInfo.getAdapterListener().getAd();
        // Returns null when the listener holds no ad; a non-null value must be a JSONObject for
        // the cast to succeed.
        return json != null ? (JSONObject) json : null;
    }

    public final void initConfig() {
        // The cast requires that the manager holds a RewardedConfigWrapper for this SDK and
        // format.
        config = (RewardedConfigWrapper) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    // Runs only until the dispatcher reports success through setShown
    public final void showAd(Object lastVisitedActivity, String from) {
        // A true result from an earlier dispatch ends all further attempts; while the dispatcher
        // keeps reporting false, each call tries again.
        if (shown.get())
            return;
        AdEventDispatcher.extractWebView(AdObjectType.CHARTBOOST_REWARDED_JSON_WEBVIEW, lastVisitedActivity, config.getWvConfig().getJsonMD(), viewTracker, ChartboostRewardedAdapter.class, from, this::setShown);
    }

    public final Unit setShown(Boolean b) {
        // Stores the dispatcher's result as given; returning Unit lets this method be passed by
        // reference as the Kotlin callback.
        shown.set(b);
        return Unit.INSTANCE;
    }

}
