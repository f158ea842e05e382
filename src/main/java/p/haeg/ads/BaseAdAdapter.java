/*
 * Base for banner and interstitial adapters that watch an ad's WebView for blocked content and
 * report what they find. Subclasses call loadAd from their constructor. In loadAd, bindAdInfo
 * creates adSource, then loadAdUnit hands adSource to impressionTracker and attaches both to
 * webViewAdManager, and finally an AdTimeout is built around blockListener. Block results arrive
 * at reportListener, which webViewAdManager was given at construction, and it reports the ad as
 * blocked or verified through adContext. The timeout path reports a forced close instead.
 * clearBlockController releases the collaborators and nulls most references.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class BaseAdAdapter extends BaseAdController {
    public AdEventReporter adContext;
    public AHListener adListener;
    public AdMediaSource webViewHelper;
    public AdRequestInfo adInfo;
    /**
     * Its callbacks read adSource, displayController and adContext when they fire, not when the
     * listener is built, so loadAd must have set those fields before any block result comes in.
     */
    public final AdBlockListener reportListener;
    public AdTimeout displayController;
    public final TimeCallback blockListener;
    public final AdFormat adFormat;
    public WebAdController impressionTracker;
    public AdCallback adCallback;
    public AdCore adSource;
    public final AdContainerState webViewAdManager;

    public BaseAdAdapter(@NonNull AdEventReporter context,
                  @Nullable AHListener listener,
                  @Nullable AdCallback callback,
                  @NonNull AdRequestInfo adInfo,
                  @NonNull Object adRef,
                  AdFormat adFormat,
                  @Nullable AdMediaSource webViewHelper,
                  boolean shouldMeasureAds) {
        super(adFormat);
        this.reportListener = new AdBlockListener() {
            @Override
            public void onAdBlocked(@NonNull WeakReference<WebView> mainView, @NonNull AdBlockReason[] reason) {
                // The qualified super call runs the BaseAdController implementation of onAdBlocked
                // directly, skipping any override further down the hierarchy.
                BaseAdAdapter.super.onAdBlocked(reason);
                displayController.onPause();
                // The qualified BaseAdAdapter.this.adInfo reads the field, because a bare adInfo
                // would capture the constructor parameter. The creative id is looked up for the
                // blocked WebView, and mainView.get() yields null if that view was already
                // collected.
                adContext.reportBlocked(BaseAdAdapter.this.adInfo.getAdObject(), adFormat, adSource.getNonNullAdSdk(), adSource.getCreativeIdFor(mainView.get()), adSource.getAdUnitId(), adListener, adCallback, reason);
            }

            @Override
            public void onBlockCheckComplete() {
                // The creative type is passed on only when a block controller exists, but
                // verification is reported in either case.
                if (getBlockController() != null) {
                    getBlockController().onCreativeTypeDetected(adSource.createAdapter());
                }
                adContext.reportVerified(BaseAdAdapter.this.adInfo.getAdObject(), adFormat, adSource.getNonNullAdSdk(), adCallback);
            }
        };
        this.blockListener = new TimeCallback() {
            @Override
            public void onTime(long time) {
                // A timeout always uses the single reason APP_EXPERIENCE_FORCE_CLOSE_AD. No
                // WebView is known on this path, so the creative id is asked for null, and
                // webViewAdManager is paused and given the reported time.
                BaseAdAdapter.super.onAdBlocked(new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
                adContext.reportBlocked(BaseAdAdapter.this.adInfo.getAdObject(), adFormat, adSource.getNonNullAdSdk(), adSource.getCreativeIdFor(null), adSource.getAdUnitId(), adListener, adCallback, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
                webViewAdManager.pause();
                webViewAdManager.updateTime(time);
            }
        };
        this.adContext = context;
        this.adListener = listener;
        this.adCallback = callback;
        this.adInfo = adInfo;
        this.adFormat = adFormat;
        // Created before adSource exists; loadAdUnit attaches adSource and impressionTracker to it
        // later.
        this.webViewAdManager = new AdContainerState(reportListener, adFormat, adInfo.getAdObject(), null, shouldMeasureAds);
        // The last argument is true only when a callback was supplied.
        this.impressionTracker = new WebAdController(adFormat, getBlockController(), callback != null);
        this.webViewHelper = webViewHelper;
    }

    @Override
    public AdSdk getAdSdk() {
        // adSource is null until bindAdInfo runs inside loadAd, so this needs loadAd to have run
        // first.
        return adSource.getNonNullAdSdk();
    }

    @Override
    public AdStateResult getStateResult() {
        return webViewAdManager.getAdStateResult();
    }

    @Override
    public void clearBlockController() {
        // displayController is assigned only in loadAd, so this call needs loadAd to have run.
        displayController.destroy();
        if (webViewAdManager != null) {
            webViewAdManager.release();
        }
        if (impressionTracker != null) {
            impressionTracker.release();
            impressionTracker = null;
        }
        if (adSource != null) {
            adSource.release();
            adSource = null;
        }
        if (adInfo != null) {
            adInfo.clear();
            adInfo = null;
        }
        adListener = null;
        adContext = null;
        adCallback = null;
        if (webViewHelper != null) {
            webViewHelper.release();
            webViewHelper = null;
        }
        // The base class is cleared only after this class has released and nulled its own
        // references.
        super.clearBlockController();
    }

    public void start() {
        webViewAdManager.start();
    }

    @Override
    public void onStop() {
        // Pauses webViewAdManager, which the block-timeout path also does.
        webViewAdManager.pause();
    }

    /**
     * Both block queries delegate to webViewAdManager, which holds the block state for the
     * attached WebViews.
     */
    public boolean isBlocked(@NonNull Set<String> urlList) {
        return webViewAdManager.isBlocked(urlList);
    }

    public boolean isViewBlocked(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<String> urlList) {
        return webViewAdManager.isViewBlocked(webViewRef, urlList);
    }

    @Nullable
    public abstract String getMediationId();

    public abstract void bindAdInfo(Object adRef, AdRequestInfo adInfo);

    /**
     * Final, so subclasses keep this order: the tracker is initialised with adSource before both
     * are attached to webViewAdManager.
     */
    public final void loadAdUnit(@NonNull String placementId, @Nullable AdListener2 listener, DataEnricher enricher) {
        impressionTracker.init(placementId, adSource, listener, enricher);
        webViewAdManager.attach(adSource, impressionTracker);
    }

    /**
     * Order matters here. bindAdInfo must set adSource before loadAdUnit and the AdTimeout read
     * it, and getMediationId is read only once, at this point.
     */
    public void loadAd(Object adRef, @NonNull AdRequestInfo adInfo, @Nullable AdListener2 listener, DataEnricher enricher) {
        bindAdInfo(adRef, adInfo);
        loadAdUnit(adInfo.getAdUnitId(), listener, enricher);
        displayController = new AdTimeout(blockListener, adSource.getNonNullAdSdk(), adFormat, getMediationId());
    }
}
