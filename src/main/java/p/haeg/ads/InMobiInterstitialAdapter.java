package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.rendering.InMobiAdActivity;

/**
 * Interstitial adapter for InMobi that finds the ad web view and binds to the InMobi ad activity.
 */
public class InMobiInterstitialAdapter extends BaseAdAdapter {

    public final String activityName = "com.inmobi.ads.rendering.InMobiAdActivity";

    public InterstitialParams inMobiHelper;

    public InMobiInterstitialAdapter(@NonNull AdContext context, @Nullable AHListener listener, @Nullable AdCallback callback, @NonNull AdRequestInfo adClient, @NonNull Object ad) {
        super(context, listener, callback, adClient, ad, AdFormat.INTERSTITIAL, null, false);
        // The helper must be loaded before initAd, since createListener passes it to the reporter.
        loadHelper();
        initAd(ad, adClient, null, null);
    }

    @Override
    @Nullable
    public String getActivityName() {
        return activityName;
    }

    @Override
    public void createListener(Object ad, AdRequestInfo adClient) {
        reporter = new InmobiInterstitialAd(ad, adClient, inMobiHelper);
    }

    @Override
    public void showInterstitial(Object ad) {
        if (!AdUtils2.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
            return;
        }
        if (!(ad instanceof InMobiInterstitial)) {
            // A wrapper object is searched for the inner InMobiInterstitial, with depth 10;
            // without one there is nothing to track.
            ad = ViewFactory.findAdObjectOrNull(AdViewType.INMOBI_INTERSTITIAL_OBJECT, InMobiInterstitial.class, ad, 10);
            if (ad == null) {
                return;
            }
        }
        ViewFactory.findAdObjectAsync(AdViewType.INMOBI_INTERSTITIAL_WEBVIEW,
                WebView.class, ad, inMobiHelper.getWebViewConfig().getActualMd(reporter.getAdSdkSource(), AdFormat.INTERSTITIAL),
                viewTracker::onViewFound);
    }

    @Override
    public void onAdShown(Object adObject) {
        super.onAdShown(adObject);
        if (AdUtils2.isClassAvailable("com.inmobi.ads.rendering.InMobiAdActivity")) {
            Activity activity = ReflectionUtils.getCurrentActivity();
            // The view is bound only when the top activity is InMobi's, but the state is told
            // about it in either case.
            if (activity instanceof InMobiAdActivity) {
                reporter.bindView(activity);
            }
            state.onActivityShown(activity);
        }
    }

    @Override
    public void onReload() {
        loadHelper();
    }

    public final void loadHelper() {
        inMobiHelper = (InterstitialParams) AdapterManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.INTERSTITIAL);
    }

}
