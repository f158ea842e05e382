package p.haeg.ads;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * Holds the inspection of one ad: the WebView monitor, the URL blocker and the controller that
 * reports to the backend (or the verification session of a VAST ad). The monitor's findings go to
 * the blocker; the blocker's verdicts go to the controller and then to the adapter's
 * {@link AdBlockListener}.
 */
public class AdContainerState implements WebViewCallbacks, AdBlockListener2 {

    /**
     * Not final: release sets it to null, and later callbacks then skip the adapter.
     */
    public AdBlockListener listener;
    public final AdFormat adFormat;
    /**
     * Held weakly so this state never keeps the app's ad alive. It may read null later.
     */
    public final WeakReference<Object> adObject;
    public final WebViewAdMonitor monitor;
    public final WebViewAdBlocker blocker;
    @Nullable
    public WebAdController controller;
    /**
     * Set only by the VAST attach. A WebView ad has a controller instead.
     */
    @Nullable
    public VerificationSession<?> session;
    @Nullable
    public AdCore adSource;
    /**
     * Starts empty. It keeps the last WebView weakly so start can recheck it after a pause.
     */
    public WeakReference<WebView> lastWebView = new WeakReference<>(null);
    /** VERIFIED once the page was scanned with no block; BLOCKED comes from the blocker. */
    public AdStateResult state = AdStateResult.UNKNOWN;
    /**
     * While false, newly found WebViews are remembered but not handed to the monitor.
     */
    public boolean tracking = true;
    /** A block was found and is being reported; the ad is not VERIFIED meanwhile. */
    public boolean blockPending = false;

    /**
     * @param useBackoff wait for the page to have DOM content before wrapping the WebView's clients
     */
    public AdContainerState(@NonNull AdBlockListener listener, @NonNull AdFormat adFormat, @Nullable Object adObject, @Nullable AdUrlMatcher matcher, boolean useBackoff) {
        this.listener = listener;
        this.adFormat = adFormat;
        this.adObject = new WeakReference<>(adObject);
        this.monitor = new WebViewAdMonitor(this, adFormat, useBackoff);
        this.blocker = new WebViewAdBlocker(matcher, this);
    }

    /** Starts watching a WebView ad (banner, interstitial, rewarded) of an adapter. */
    public void attach(@NonNull AdCore adSource, @NonNull WebAdController controller) {
        this.adSource = adSource;
        this.controller = controller;
        // When the controller's lifecycle ends, it stops the monitor.
        controller.setLifecycleListener(monitor::stop);
        monitor.attachAd(adSource);
    }

    /** Starts watching a verified (VAST) ad. */
    public void attach(@NonNull AdProvider adSource, @NonNull VerificationSession<?> session) {
        this.adSource = adSource;
        this.session = session;
        monitor.attachAd(adSource);
    }

    /** The adapter found the ad's WebView. */
    public void onWebViewFound(@Nullable WebView webView) {
        // A null view is ignored, and the last WebView stays.
        if (webView == null) return;
        lastWebView = new WeakReference<>(webView);
        if (tracking) monitor.onWebViewChanged(webView);
    }

    public void setWebView(@Nullable WebView webView) {
        onWebViewFound(webView);
    }

    public void setWebViewParts(@Nullable WebView webView) {
        onWebViewFound(webView);
    }

    /** The adapter found a view of the ad (the WebView or a view holding it). */
    public void onViewFound(@Nullable View view) {
        // A view that is not a WebView is searched for a WebView inside it. If none is found,
        // nothing changes.
        onWebViewFound(view instanceof WebView ? (WebView) view : (view == null ? null : WebViewUtils.findWebView(view)));
    }

    public void trackView(@Nullable View view) {
        onViewFound(view);
    }

    public void attach(@Nullable View view) {
        onViewFound(view);
    }

    public boolean isBlocked(@NonNull Set<String> urls) {
        // Uses the monitor's current WebView and falls back to the last one found.
        return isViewBlocked(new WeakReference<>(monitor.webView != null ? monitor.webView : lastWebView.get()), urls);
    }

    public boolean isViewBlocked(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<String> urls) {
        boolean found = blocker.checkUrls(webViewRef, urls);
        // An empty URL set proves nothing, so only a non-empty set with no match marks the ad
        // scanned.
        if (!found && !urls.isEmpty()) markScanned();
        return found;
    }

    @NonNull
    public AdStateResult getAdStateResult() {
        // Merged so that a block from the blocker wins over a VERIFIED state held here.
        return AdStateResult.getMergedStateResult(state, blocker.getState());
    }

    @NonNull
    public AdStateResult getState() {
        return getAdStateResult();
    }

    public void start() {
        tracking = true;
        // The monitor is reset first, then the last WebView seen is checked again, since it may
        // have changed while paused.
        monitor.reset(false);
        WebView webView = lastWebView.get();
        if (webView != null) monitor.checkWebView(webView);
    }

    public void pause() {
        tracking = false;
        monitor.stop();
    }

    public void startTracking() {
        start();
    }

    public void stopTracking() {
        pause();
    }

    /**
     * The ad stayed on screen for time ms and was force closed: it is recorded in the abnormal-ad
     * store and reported.
     */
    public void updateTime(long time) {
        AbnormalAdRecord record = new AbnormalAdRecord();
        record.setPuuid(SdkConstants.getInstance().getPuuid().toString());
        WebAdController webAdController = controller;
        AdRequestData adData = webAdController != null ? webAdController.adData : (session != null ? session.adData : null);
        // Without request data, the ad object's string form is used as the id. That is "null" once
        // the ad is collected.
        record.setIuuid(adData != null ? adData.getImpressionId().toString() : String.valueOf(adObject.get()));
        AdCore source = adSource;
        if (source != null) {
            // Falls back to the ad unit id when the creative has no id.
            record.setCid(source.getCreativeId() != null ? source.getCreativeId() : source.getAdUnitId());
            record.setUid(source.getAdUnitId());
            record.setAnv(source.getSdkVersion());
        }
        // Stores the ordinal, not AdFormat.getId, so BANNER is stored as 0.
        record.setAdt(adFormat.ordinal());
        // One failure: the force close.
        record.setAdf(1 << AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.ordinal());
        record.setAdfc(1);
        record.setBlocked(true);
        record.setDuration(time);
        long now = System.currentTimeMillis();
        // The display time is set back by time. With now at 10,000 and time at 3,000, dt is 7,000
        // and bt is 10,000.
        record.setDt(now - time);
        record.setBt(now);
        // The store keeps per-creative counts in memory: one write at a time.
        AppExecutor.getInstance().runInBackground(() -> {
            synchronized (AbnormalAdStore.class) {
                AbnormalAdStore.getInstance().storeAd(record);
            }
        });
        if (webAdController != null) {
            // The controller takes whole seconds and the session takes ms. 2,500 ms is reported to
            // the controller as 2.
            webAdController.onForceClose(time / 1000);
        } else if (session != null) {
            session.reportTimeExceeded(time);
        }
    }

    public void release() {
        monitor.destroy();
        blocker.release();
        // Cleared so that callbacks arriving after release find null and do nothing.
        listener = null;
        controller = null;
        session = null;
        adSource = null;
    }

    public void shutdown() {
        release();
    }

    /** A scan checked the page's URLs and blocked none: an ad not blocked by now is VERIFIED. */
    public final void markScanned() {
        // VERIFIED is set only from UNKNOWN, never while a block is pending or after the blocker
        // has blocked. So onBlockCheckComplete fires at most once per load.
        if (!blockPending && blocker.getState() != AdStateResult.BLOCKED && state == AdStateResult.UNKNOWN) {
            state = AdStateResult.VERIFIED;
            AdBlockListener adBlockListener = listener;
            if (adBlockListener != null) adBlockListener.onBlockCheckComplete();
        }
    }

    // ---- monitor -> state

    @Override
    public void onAdLoaded() {
        // A new load starts over, dropping the previous verdict and any pending block.
        state = AdStateResult.UNKNOWN;
        blockPending = false;
    }

    @Override
    public void onRefresh() {
        if (controller != null) controller.refreshAdData();
    }

    @Override
    public void onReset() {
        if (controller != null) controller.renewAdData();
    }

    @Override
    public void onRelease() {
        tracking = false;
    }

    @Override
    public void onLocation(@NonNull WeakReference<WebView> webViewRef, @Nullable String location) {
        if (controller != null) controller.onWebViewReady(webViewRef, location);
    }

    @Override
    public void onEntries(@NonNull WeakReference<WebView> webViewRef, @NonNull JSONArray entries) {
        // An empty entries list proves nothing and leaves the state as it is.
        if (!blocker.processUrls(webViewRef, entries) && entries.length() > 0) markScanned();
    }

    @Override
    public void onEntriesResponse(@NonNull WeakReference<WebView> webViewRef, @NonNull String entries) {
        // Only a response that mentions "url" counts as a scan.
        if (!blocker.checkUrlsJson(webViewRef, entries) && entries.contains("url")) markScanned();
    }

    @Override
    public boolean sendEntries(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<String> entries) {
        return isViewBlocked(webViewRef, entries);
    }

    // ---- blocker -> state

    @Override
    public void onWebViewReady(@Nullable WeakReference<WebView> webViewRef) {
        if (controller != null) controller.onWebViewReady(webViewRef, null);
    }

    @Override
    public void onScanComplete(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockMatch> matches, @NonNull TaskCallable scanCompleteCallback) {
        // Set before reporting, so a clean scan that finishes meanwhile cannot mark the ad
        // VERIFIED.
        blockPending = true;
        WebAdController webAdController = controller;
        if (webAdController != null) {
            // The controller reports each match, clears the ad and then runs the callback.
            webAdController.loadAds(webViewRef, matches, new SafeRunnable(() -> AppExecutor.getInstance().runInBackground(scanCompleteCallback)));
            return;
        }
        // Without a controller, the matches go to the session as blocked, and the callback runs
        // right away.
        report(matches, true);
        AppExecutor.getInstance().runInBackground(scanCompleteCallback);
    }

    @Override
    public void onScanResult(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockMatch> matches, boolean cleared, boolean resized) {
        WebAdController webAdController = controller;
        if (webAdController != null) {
            // Report-only matches: reported, the ad stays.
            webAdController.loadAds(webViewRef, matches, false, false, null);
            return;
        }
        // These matches do not block, so the session only records them.
        report(matches, false);
    }

    @Override
    public void onAdBlocked(@NonNull WeakReference<WebView> blockedView, @NonNull AdBlockReason[] reasons) {
        AdBlockListener adBlockListener = listener;
        // After release the listener is null, and the block is not passed on.
        if (adBlockListener != null) {
            adBlockListener.onAdBlocked(blockedView, reasons);
        }
    }

    public final void report(@NonNull List<BlockMatch> matches, boolean blocked) {
        VerificationSession<?> verificationSession = session;
        // WebView ads have no session, so nothing is reported here for them.
        if (verificationSession == null) return;
        for (BlockMatch match : matches) {
            verificationSession.reportMatch(adObject.get(), null, match, blocked, false);
        }
    }
}
