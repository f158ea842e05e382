package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.google.android.gms.ads.AdActivity;

/**
 * Rewarded adapter whose ad screen is the AdMob AdActivity.
 */
public class RewardedAdapter3 extends BaseAdAdapter {

    public AdmobRewardedConfig rewardedAdapter;
    public final String activityClassName = "com.google.android.gms.ads.AdActivity";


    public RewardedAdapter3(@NonNull AdEventReporter adEventReporter, @Nullable AHListener adInfoListener, @Nullable AdCallback finishListener, @NonNull AdMetadata adMetadata, @NonNull Object adObject) {
        super(adEventReporter, adInfoListener, finishListener, adMetadata, adObject, AdFormat.REWARDED, null, false);
        // Must run before setupAd, because createAdapter and loadWebView read rewardedAdapter.
        initAdapter();
        setupAd(adObject, adMetadata, AdListener2.REWARDED_AD_HTML, null);
    }

    @Nullable
    @Override
    public String getActivityClassName() {
        return "com.google.android.gms.ads.AdActivity";
    }

    @Override
    public void createAdapter(Object adRef, AdMetadata adUnitId) {
        adapter = new AdMobRewardedAdapter(adRef, adUnitId, rewardedAdapter, AdObjectType.ADMOB_REWARDED_JSON);
    }

    @Override
    public void loadWebView(Object adObject) {
        // Searches the ad object for a WebView off the caller's path, to the depth the config
        // gives for this placement SDK, and hands each result to RewardedAdLoader::load.
        AdObjectFinder.findAdObjectAsync(AdObjectType.ADMOB_REWARDED_WEBVIEW, WebView.class, adObject,
                rewardedAdapter.c().getActualMd(adapter.getPlacementSdk(), AdFormat.REWARDED), RewardedAdLoader::load);
    }

    @Override
    public void notifyShown(Object adObject) {
        super.notifyShown(adObject);
        // Shown is reported only when the AdActivity class is present at runtime.
        if (AdUtils2.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            Activity currentActivity = ReflectionUtils.getCurrentActivity();
            if (currentActivity instanceof AdActivity) {
                // The inner adapter gets the activity only when it is an AdActivity, but the
                // report below is sent for any current activity, including null.
                adapter.onActivity(currentActivity);
            }
            adEventReporter.reportShown(currentActivity);
        }
    }

    @Override
    public void refresh() {
        // Fetches the config again so the refresh uses the current registered one.
        initAdapter();
        adapter.refresh();
    }

    public final void initAdapter() {
        rewardedAdapter = (AdmobRewardedConfig) AdapterManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED);
    }
}
