/*
 * Tracks a Chartboost rewarded ad. The constructor stores the parser, looks up the Chartboost
 * rewarded adapter from AdapterManager, then calls loadAd. Load and attach events both go through
 * dispatchCallback. It passes the ad to AdEventDispatcher.extractWebView together with the
 * adapter's webview setting and a callback that sets rewardEarned. Once rewardEarned is true,
 * later events are skipped.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class ChartboostRewardedAdapter2 extends BaseAdAdapter {

    /**
     * Passed on to ChartboostAdWrapper whenever bindAdInfo builds adSource.
     */
    public final AdContentParser adConfig;
    public RewardedConfigWrapper adInterface;
    /**
     * Written only through setRewardEarned, from the extractor's callback.
     */
    public final AtomicBoolean rewardEarned = new AtomicBoolean(false);

    public ChartboostRewardedAdapter2(
            @NonNull AdEventReporter context,
            @Nullable AHListener listener,
            @Nullable AdCallback adCallback,
            @NonNull AdContentParser adConfig,
            @NonNull AdRequestInfo requestInfo,
            @NonNull Object ad
    ) {
        super(context, listener, adCallback, requestInfo, ad, AdFormat.REWARDED, null, false);
        // Assigned before initAdProvider and loadAd, so any binding step that reads adConfig sees
        // it set.
        this.adConfig = adConfig;

        initAdProvider();
        loadAd(ad, requestInfo, null, null);
    }


    @Nullable
    @Override
    public String getMediationId() {
        return "com.chartboost.sdk.view.CBImpressionActivity";
    }

    @Override
    public void bindAdInfo(Object bidInfoObject, AdRequestInfo adRequestInfo) {
        // dispatchCallback reads adSource, so this must have run before the first load or attach
        // event.
        this.adSource = new ChartboostAdWrapper(bidInfoObject, adRequestInfo, null, adConfig);
    }

    @Override
    public void onAdLoaded(Object ad) {
        dispatchCallback(ad, "onAdLoaded");
    }

    @Override
    public void onAdViewAttached(Object ad) {
        dispatchCallback(ad, "onAdDisplayed");
    }

    @Override
    public void refresh() {
        initAdProvider();
    }

    /**
     * refresh calls this again, so adInterface always reflects the manager's current
     * Chartboost rewarded adapter.
     */
    public final void initAdProvider() {
        this.adInterface = (RewardedConfigWrapper) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    public final void dispatchCallback(Object ad, String action) {
        if (rewardEarned.get())
            return;
        AdEventDispatcher.extractWebView(
                AdObjectType.CHARTBOOST_REWARDED_WEBVIEW,
                ad,
                adInterface.getWvConfig().getActualMd(adSource.getMediationSdk(), AdFormat.REWARDED),
                webViewAdManager,
                ChartboostRewardedAdapter2.class,
                action,
                this::setRewardEarned
        );
    }

    /**
     * Returns Unit.INSTANCE so the method reference fits a Kotlin function type that returns Unit.
     */
    public final Unit setRewardEarned(Boolean value) {
        rewardEarned.set(value);
        return Unit.INSTANCE;
    }
}
