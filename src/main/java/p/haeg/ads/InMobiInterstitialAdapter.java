/*
 * Tracks an InMobi interstitial on top of BaseAdAdapter. The constructor loads the shared InMobi
 * interstitial params before loadAd, so they are set for bindAdInfo, which passes them to
 * InMobiInterstitialData. onAdLoaded finds the InMobiInterstitial, unwrapping it by reflection
 * when needed, and searches it asynchronously for its WebView, which goes to webViewAdManager.
 * onAdViewAttached hands an InMobiAdActivity to adSource and tells displayController about the
 * current activity, and refresh reloads the params.
 */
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

public class InMobiInterstitialAdapter extends BaseAdAdapter {

    public final String activityName = "com.inmobi.ads.rendering.InMobiAdActivity";

    public InterstitialParams inMobiHelper;

    public InMobiInterstitialAdapter(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AdCallback callback, @NonNull AdRequestInfo adClient, @NonNull Object ad) {
        super(context, listener, callback, adClient, ad, AdFormat.INTERSTITIAL, null, false);
        loadHelper();
        loadAd(ad, adClient, null, null);
    }

    @Override
    @Nullable
    public String getMediationId() {
        // Reports the InMobi activity class name as the mediation ID.
        return activityName;
    }

    @Override
    public void bindAdInfo(Object ad, AdRequestInfo adClient) {
        adSource = new InMobiInterstitialData(ad, adClient, inMobiHelper);
    }

    @Override
    public void onAdLoaded(Object ad) {
        // Without the InMobi SDK class nothing is searched, and the instanceof check below is
        // never reached.
        if (!AdUtils2.isClassAvailable("com.inmobi.ads.InMobiInterstitial")) {
            return;
        }
        if (!(ad instanceof InMobiInterstitial)) {
            // A wrapper object is searched for an InMobiInterstitial, passing 10 as the last
            // argument; no match ends the search.
            ad = AdObjectFinder.findAdObjectOrNull(AdObjectType.INMOBI_INTERSTITIAL_OBJECT, InMobiInterstitial.class, ad, 10);
            if (ad == null) {
                return;
            }
        }
        // The md value is chosen by adSource's mediation SDK and the interstitial format, so
        // adSource must already be bound.
        AdObjectFinder.findAdObjectAsync(AdObjectType.INMOBI_INTERSTITIAL_WEBVIEW,
                WebView.class, ad, inMobiHelper.getWvConfig().getActualMd(adSource.getMediationSdk(), AdFormat.INTERSTITIAL),
                webViewAdManager::onWebViewFound);
    }

    @Override
    public void onAdViewAttached(Object adObject) {
        super.onAdViewAttached(adObject);
        if (AdUtils2.isClassAvailable("com.inmobi.ads.rendering.InMobiAdActivity")) {
            Activity activity = ReflectionUtils.getCurrentActivity();
            // Only an InMobiAdActivity reaches adSource, but displayController is told about
            // whatever activity is current.
            if (activity instanceof InMobiAdActivity) {
                adSource.onAdLoaded(activity);
            }
            displayController.onActivityChanged(activity);
        }
    }

    @Override
    public void refresh() {
        loadHelper();
    }

    public final void loadHelper() {
        inMobiHelper = (InterstitialParams) AdapterManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.INTERSTITIAL);
    }

}
