/*
 * Banner adapter that, once the ad loads, searches the ad object asynchronously for its WebView
 * and passes it to webViewAdManager for block checks. The constructor uses the BANNER format with
 * measuring on and reads the network config from AdapterManager. It then runs loadAd, whose
 * bindAdInfo wraps the ad in a FacebookBannerHandler.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public class FacebookBannerAd extends BaseAdAdapter {

    public AdNetworkConfigs adNetworkInstance;

    public FacebookBannerAd(@NonNull AdEventReporter context, @Nullable AHListener adListener, @Nullable AdCallback adCallback, @NonNull AdRequestInfo adInfo, @NonNull Object adRef) {
        super(context, adListener, adCallback, adInfo, adRef, AdFormat.BANNER, null, true);
        // Must precede loadAd so that adNetworkInstance is set before onAdLoaded reads it.
        initAdNetwork();
        loadAd(adRef, adInfo, null, new FileUrlEnricher());
    }

    @Nullable
    @Override
    public String getMediationId() {
        return null;
    }

    @Override
    public void bindAdInfo(Object adRef, AdRequestInfo adInfo) {
        adSource = new FacebookBannerHandler(adRef, adInfo);
    }

    @Override
    public void onAdLoaded(Object adRef) {
        Callback<WebView> callback = response -> webViewAdManager.onWebViewFound(response);
        // The search uses WebView lookup details taken from the network config for the mediation
        // SDK and the banner format.
        AdObjectFinder.findAdObjectAsync(
                AdObjectType.FACEBOOK_BANNER_WEBVIEW,
                WebView.class,
                adRef,
                adNetworkInstance.getWebViewDetails().getActualMd(adSource.getMediationSdk(), AdFormat.BANNER),
                callback
        );
    }

    @Override
    public void refresh() {
        // The config is re-read before showing, so the next onAdLoaded uses the current lookup
        // details.
        initAdNetwork();
        adSource.onShow();
    }


    public final void initAdNetwork() {
        this.adNetworkInstance = (AdNetworkConfigs) AdapterManager.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.BANNER);
    }
}
