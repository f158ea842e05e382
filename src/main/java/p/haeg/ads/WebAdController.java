/*
 * Gathers metadata about an ad shown in a WebView and reports it through AdRequestScheduler.
 * onWebViewReady and loadAds start callback chains in which fetchUrl, fetchTag and fetchHtml each
 * fill one field of the shared adData, mostly by running page JavaScript on the main thread, and
 * then hand the next SafeRunnable to the background executor. Copies of adData, refreshed from
 * adSource, go out as InitRequest, ReportRequest or AdAttributeEvent requests. Atomic flags limit
 * the start to one run, allow one tag fetch and one html fetch at a time, and allow one clear.
 * init must run before any fetch, because the fetches read adData and adSource, and release sets
 * both back to null.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAdController implements WebViewAdController {

    public final AdFormat adFormat;
    /**
     * When true, onWebViewReady fetches html and the tag before it starts fetchAll; otherwise
     * fetchAll starts at once.
     */
    public final boolean deferred;
    /**
     * This is the delay handed to AdUtils2.runDelayed before a hidden banner is shown again.
     */
    public final long timeout = 150;
    /**
     * Set by the first onWebViewReady so later calls return early; release clears it again.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * The first clearWebView sets this; every later call only schedules its callback.
     */
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * While set, further fetchHtml calls park their callback in pendingHtml instead of running a
     * second script.
     */
    public final AtomicBoolean htmlLoading = new AtomicBoolean(false);
    /**
     * While set, further fetchTag calls park their callback in pendingTags instead of running a
     * second script.
     */
    public final AtomicBoolean tagLoading = new AtomicBoolean(false);
    public AdCore adSource;
    public AdRequestData adData;
    // callbacks waiting for a tag or html fetch that is already running
    public SafeList<SafeRunnable> pendingTags = new SafeList<>();
    /**
     * The html counterpart of pendingTags; the getHtml() result handler runs every entry and then
     * empties it.
     */
    public SafeList<SafeRunnable> pendingHtml = new SafeList<>();

    /**
     * Notified through onStop by the first clearWebView only.
     */
    public Stoppable listener;
    /**
     * When set, sendRequest passes each request through enrich and continues from its callback
     * with the enriched request.
     */
    public DataEnricher requestInterceptor;
    /**
     * Copied into every outgoing request as its ad format config.
     */
    public AdListener2 tracker;
    @Nullable
    public AdEventListener eventListener;

    /**
     * adData and adSource stay null until init supplies them.
     */
    public WebAdController(@NonNull AdFormat adFormat, @Nullable AdEventListener adEventListener, boolean deferred) {
        this.adFormat = adFormat;
        this.eventListener = adEventListener;
        this.deferred = deferred;
    }

    /**
     * Starts three independent reports. Each one checks the WebView itself, and the last two are
     * also gated by a sample rate.
     */
    public final void fetchAll(@Nullable WeakReference<WebView> webView) {
        sendAdRequest(webView);
        sendImpressions(webView);
        fetchTiming(webView);
    }

    /**
     * Returns at once if the WebView is gone. Otherwise, on a background thread, it builds a copy
     * of adData with the current adSource values, writes the identity fields back through
     * copyFrom, tells eventListener and sends an InitRequest.
     */
    public final void sendAdRequest(@Nullable WeakReference<WebView> webView) {
        if (webView == null || webView.get() == null) {
            return;
        }

        AppExecutor.getInstance().runInBackground(new SafeRunnable(() -> {
            // Checked again here because the WebView can be collected, or release can clear
            // adSource, between scheduling and running.
            if (webView != null && webView.get() != null && adSource != null) {

                // A JSONException from any step is logged, and the steps after it are skipped.
                try {
                    AdRequestData adRequestData = new AdRequestData(adData, adData.getImpressionId());
                    adRequestData.setLtag(adData.getLtag());
                    adRequestData.setLocation(adData.getLocation());
                    adRequestData.setCustomCid(adSource.getCreativeIdFor(webView.get()));
                    adRequestData.setRequestId(adSource.getRequestId());
                    adRequestData.setBiddingId(adSource.getBiddingId());
                    adRequestData.setAdFormatConfig(tracker);
                    adRequestData.setAdFormat(adFormat);
                    // The previous ad format is given the same value as the current one.
                    adRequestData.setPreviousAdFormat(adFormat);
                    adRequestData.setData(adSource.getData());
                    adRequestData.applySize(adSource.getConfig());
                    adRequestData.setAdResponseTime((double) adSource.getAdResponseTime());

                    // Writing these fields back lets later requests built from adData carry the
                    // same mediator, network, format, config and cid.
                    copyFrom(adRequestData);

                    AdEventListener adEventListener = eventListener;
                    if (adEventListener != null) {
                        adEventListener.onAdRequestData(adRequestData);
                    }

                    dispatchAdEvent(adRequestData);
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }
            }
        }));
    }

    public final void sendImpressions(@Nullable WeakReference<WebView> webView) {
        if (webView == null || webView.get() == null) {
            return;
        }

        double sampleRate = ServiceLocator.INSTANCE.getGenericRegistry().getDouble("impSampleRate");
        // If AdUtils2.passesSampleRate rejects the configured rate, no impression is sent.
        if (!AdUtils2.passesSampleRate(sampleRate)) {
            return;
        }

        // An impression is a silent, non-refresh loadAds with no blocks and no callback. The
        // silent path skips fetchHtml.
        loadAds(webView, new ArrayList<>(), false, true, null);
    }

    /**
     * Calls window.getTiming() in the page and parses the result as JSON. "cr" becomes the price,
     * or 0.0 when it is absent, and "pt" becomes the timing object; populateAdData then reports
     * them. A null result is skipped, and JSON that cannot be parsed is dropped without logging.
     */
    public final void fetchTiming(@Nullable WeakReference<WebView> webView) {
        if (webView == null || webView.get() == null) {
            return;
        }
        double sampleRate = ServiceLocator.INSTANCE.getGenericRegistry().getDouble("statRate");
        if (!AdUtils2.passesSampleRate(sampleRate)) {
            return;
        }
        // evaluateJavascript has to be called on the WebView's main thread, so the script is
        // posted there.
        AdUtils2.runOnMainThread(() -> {
            webView.get().evaluateJavascript("window.getTiming();", new JsResultCallback<String>(result -> {
                if (result != null) {
                    try {
                        JSONObject timing = new JSONObject(result);
                        adData.setPrice(timing.optDouble("cr", 0.0));
                        adData.setTiming(timing.optJSONObject("pt"));
                        populateAdData(webView);
                    } catch (JSONException ignored) {

                    }
                }
            }));
        });
    }

    /**
     * Silent requests go straight to the interceptor or to processRequest. Non-silent requests
     * first wait for fetchHtml and copy adData's html into the request.
     */
    public final void sendRequest(@Nullable WeakReference<WebView> webView, @NonNull List<BlockMatch> blocks, boolean isRefresh, boolean silentRequest, AdRequestData adRequestData, @Nullable SafeRunnable callback) {
        if (silentRequest) {
            DataEnricher interceptor = requestInterceptor;
            if (interceptor != null) {
                interceptor.enrich(adRequestData, request -> processRequest(webView, blocks, isRefresh, silentRequest, request, callback));
            } else {
                processRequest(webView, blocks, isRefresh, silentRequest, adRequestData, callback);
            }
        } else {
            fetchHtml(webView, new SafeRunnable(() -> {
                adRequestData.setHtml(adData.getHtml());

                DataEnricher interceptor = requestInterceptor;
                if (interceptor != null) {
                    interceptor.enrich(adRequestData, request -> {
                        // For a refresh, once the request has been processed the WebView is
                        // cleared, which schedules the caller's callback, and showView restores
                        // the banner that loadAds hid.
                        processRequest(webView, blocks, isRefresh, silentRequest, request, new SafeRunnable(() -> {
                            if (isRefresh) {
                                clearWebView(webView, callback);
                                showView();
                            }
                        }));
                    });
                } else {
                    processRequest(webView, blocks, isRefresh, silentRequest, adRequestData, new SafeRunnable(() -> {
                        if (isRefresh) {
                            clearWebView(webView, callback);
                            showView();
                        }
                    }));
                }
            }));
        }
    }

    /**
     * Builds a fresh AdRequestData from the given request plus adSource's current values. If the
     * WebView or adSource is missing, it only schedules the callback. If a JSONException occurs,
     * it logs it and does not schedule the callback.
     */
    public final void processRequest(@Nullable WeakReference<WebView> webView, @NonNull List<BlockMatch> blocks, boolean isRefresh, boolean silentRequest, AdRequestData adRequestData, @Nullable SafeRunnable callback) {
        if (webView != null && webView.get() != null && adSource != null) {
            try {
                AdRequestData newAdRequestData = new AdRequestData(adRequestData, adRequestData.getImpressionId());
                newAdRequestData.setLtag(adRequestData.getLtag());
                newAdRequestData.setTag(adRequestData.getTag());
                newAdRequestData.setHtml(adRequestData.getHtml());
                newAdRequestData.setLocation(adRequestData.getLocation());
                newAdRequestData.setCustomCid(adSource.getCreativeIdFor(webView.get()));
                newAdRequestData.setRequestId(adSource.getRequestId());
                newAdRequestData.setBiddingId(adSource.getBiddingId());
                newAdRequestData.setAdFormatConfig(tracker);
                newAdRequestData.setAdFormat(adFormat);
                newAdRequestData.setPreviousAdFormat(adFormat);
                newAdRequestData.setData(adSource.getData());
                newAdRequestData.applySize(adSource.getConfig());
                newAdRequestData.setAdResponseTime((double) adSource.getAdResponseTime());

                // Non-silent requests send one ReportRequest per block, reusing the same object
                // after applyResponse(b). With three blocks that is three sends, and an empty list
                // sends none. A silent request sends exactly one, whatever the blocks.
                if (!silentRequest) {
                    for (BlockMatch b : blocks) {
                        newAdRequestData.applyResponse(b);
                        dispatchRequest(isRefresh, silentRequest, newAdRequestData);
                    }
                } else {
                    dispatchRequest(isRefresh, silentRequest, newAdRequestData);
                }

                // The callback is scheduled only after every report has been queued.
                AppExecutor.getInstance().runInBackground(callback);

            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
        } else {
            AppExecutor.getInstance().runInBackground(callback);
        }
    }

    /**
     * Unlike sendAdRequest, this edits the shared adData in place and then sends it as an
     * AdAttributeEvent. The response callback does nothing.
     */
    public final void populateAdData(@Nullable WeakReference<WebView> webView) {
        AppExecutor.getInstance().runInBackground(new SafeRunnable(() -> {
            if(webView != null && webView.get() != null) {
                if (adSource != null) {
                    adData.setCustomCid(adSource.getCreativeIdFor(webView.get()));
                    adData.setRequestId(adSource.getRequestId());
                    adData.setBiddingId(adSource.getBiddingId());
                    // reset() runs after the three id setters and before the remaining setters.
                    adData.reset();
                    adData.setExtraData(adSource.getExtraData());
                    adData.setData(adSource.getData());
                    adData.applySize(adSource.getConfig());
                    adData.setAdResponseTime((double) adSource.getAdResponseTime());
                    adData.setAdFormatConfig(tracker);
                    adData.setAdFormat(adFormat);
                    adData.setPreviousAdFormat(adFormat);
                    AdAttributeEvent initRequest = new AdAttributeEvent(adData, InitResponse.class, (cached, responseCode, data) -> {

                    });
                    AdRequestScheduler.getInstance().sendRequestAsync(initRequest);
                }
            }
        }));
    }

    /**
     * Queues a ReportRequest carrying the refresh and silent flags. Its response is ignored.
     */
    public final void dispatchRequest(boolean isRefresh, boolean silentRequest, AdRequestData adRequestData) throws JSONException {
        LoadCallback<InitResponse> adRequestStatus = (cached, responseCode, data) -> {

        };
        ReportRequest request = new ReportRequest(isRefresh, silentRequest, true, adRequestData, InitResponse.class, adRequestStatus);
        AdRequestScheduler.getInstance().sendRequestAsync(request);
    }

    /**
     * Queues an InitRequest for the given data. Its response is ignored.
     */
    public final void dispatchAdEvent(AdRequestData adRequestData) throws JSONException {
        LoadCallback<InitResponse> onResponseReceivedListener = (cached, responseCode, data) -> {

        };
        InitRequest request = new InitRequest(adRequestData, InitResponse.class, onResponseReceivedListener);
        AdRequestScheduler.getInstance().sendRequestAsync(request);
    }

    /**
     * Does not run the script when the WebView is gone or a location is already known, for example
     * one given to onWebViewReady. In those cases it only schedules the callback.
     */
    public final void fetchUrl(@Nullable WeakReference<WebView> webView, @NonNull SafeRunnable callback) {
        if (webView == null || webView.get() == null || !TextUtils.isEmpty(adData.getLocation())) {
            AppExecutor.getInstance().runInBackground(callback);
            return;
        }

        AdUtils2.runOnMainThread(() -> {
            webView.get().evaluateJavascript("window.location.href", new JsResultCallback<String>(result -> {
                // An empty script result falls back to the WebView's own current URL.
                if (!TextUtils.isEmpty(result)) {
                    adData.setLocation(result);
                } else {
                    adData.setLocation(webView.get().getUrl());
                }
                AppExecutor.getInstance().runInBackground(callback);
            }));
        });
    }

    /**
     * Takes the tag from the first of these that applies: a tag already in adData, adSource's
     * default tag, or the page's window.getTag(). Every early return schedules the callback at
     * once.
     */
    public final void fetchTag(@Nullable WeakReference<WebView> webView, @NonNull SafeRunnable callback) {
        if (adData == null || !TextUtils.isEmpty(adData.getTag())) {
            AppExecutor.getInstance().runInBackground(callback);
            return;
        }

        String defaultTag = "";
        if (adSource != null) {
            defaultTag = adSource.getDefaultTag();
        }
        if (!TextUtils.isEmpty(defaultTag)) {
            adData.setTag(defaultTag);
            AppExecutor.getInstance().runInBackground(callback);
            return;
        }

        if (webView == null || webView.get() == null || adSource == null) {
            AppExecutor.getInstance().runInBackground(callback);
            return;
        }

        // The check and the set are two separate steps. A call that arrives while a fetch is
        // running waits for that fetch's result.
        if (tagLoading.get()) {
            pendingTags.add(callback);
            return;
        } else {
            tagLoading.set(true);
        }

        AdUtils2.runOnMainThread(() -> webView.get().evaluateJavascript("window.getTag();", new JsResultCallback<String>(result -> {
            try {
                // ltag uses optString without a default, so a missing key stores an empty string.
                // Only the literal text "null", in any case, is rejected.
                if (!WebViewUtils.isEmptyJsonValue(result)) {
                    JSONObject res = new JSONObject(result);
                    String ltag = res.optString("ltag");
                    if (!ltag.equalsIgnoreCase("null")) {
                        adData.setLtag(ltag);
                    }
                    String tag = res.optString("tag", "");
                    // The tag is stored only when it is non-empty and not the text "null", so a
                    // page that returns nothing leaves the tag empty for the next call to try
                    // again.
                    if (!TextUtils.isEmpty(tag) && !tag.equalsIgnoreCase("null")) {
                        adData.setTag(tag);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
            // The starting call's callback is added after the queued ones. Example: A starts the
            // fetch and B arrives while it runs, so the queue [B, A] is scheduled in that order,
            // then emptied, and then the flag is cleared.
            pendingTags.add(callback);
            for (int i = 0; i < pendingTags.size(); i++) {
                AppExecutor.getInstance().runInBackground(pendingTags.get(i));
            }
            pendingTags.clear();
            tagLoading.set(false);
        })));
    }

    /**
     * Works the same way as fetchTag, but there is no default source: html comes only from adData
     * or from the "html" key of window.getHtml().
     */
    public final void fetchHtml(@Nullable WeakReference<WebView> webView, @NonNull SafeRunnable callback) {
        if (adData == null || !TextUtils.isEmpty(adData.getHtml())) {
            AppExecutor.getInstance().runInBackground(callback);
            return;
        }

        if (webView == null || webView.get() == null || adSource == null) {
            AppExecutor.getInstance().runInBackground(callback);
            return;
        }

        if (htmlLoading.get()) {
            pendingHtml.add(callback);
            return;
        } else {
            htmlLoading.set(true);
        }

        AdUtils2.runOnMainThread(() -> webView.get().evaluateJavascript("window.getHtml();", new JsResultCallback<>(result -> {
            try {
                if (!WebViewUtils.isEmptyJsonValue(result)) {
                    JSONObject res = new JSONObject(result);
                    String html = res.optString("html");
                    // A missing "html" key gives an empty string, which is stored; the text "null"
                    // is not stored.
                    if (!html.equalsIgnoreCase("null")) {
                        adData.setHtml(html);
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.log(e);
            }
            pendingHtml.add(callback);
            for (int i = 0; i < pendingHtml.size(); i++) {
                AppExecutor.getInstance().runInBackground(pendingHtml.get(i));
            }
            pendingHtml.clear();
            htmlLoading.set(false);
        })));
    }


    /**
     * Runs once. It notifies the listener and clears adSource. For interstitial and rewarded
     * formats it does not touch the page; for other formats it replaces the page with a blank
     * document. On every path the callback is scheduled.
     */
    public final void clearWebView(@Nullable WeakReference<WebView> webView, @Nullable SafeRunnable callback) {
        if (stopped.get()) {
            AppExecutor.getInstance().runInBackground(callback);
            return;
        }

        stopped.set(true);
        Stoppable listener = this.listener;
        if (listener != null) {
            listener.onStop();
        }

        if (adFormat == AdFormat.INTERSTITIAL || adFormat == AdFormat.REWARDED) {
            AdCore adSource = this.adSource;

            if (adSource != null) {
                adSource.clear();
            }

            AppExecutor.getInstance().runInBackground(callback);
            return;
        }

        AdUtils2.runOnMainThread(() -> {
            if (webView != null && webView.get() != null) {
                // The replacement page has an empty body and only a script function that returns
                // null.
                webView.get().loadDataWithBaseURL("about:blank", "<!doctype HTML><html><head><script>function AFMA_updateActiveView() { return null; }</script></head><body></body></html>", "text/html", "UTF-8", null);
                AppExecutor.getInstance().runInBackground(callback);
            } else {
                AppExecutor.getInstance().runInBackground(callback);
            }
        });

        // This runs on the calling thread right after the blank page is posted, so adSource can be
        // cleared before the page is actually replaced.
        AdCore adSource = this.adSource;
        if (adSource != null) {
            adSource.clear();
        }
    }

    /**
     * Banners only. The ad object from adSource is hidden on the main thread, but only if it is a
     * View.
     */
    public final void hideView(@Nullable WeakReference<WebView> webView) {
        if (adFormat != AdFormat.BANNER) {
            return;
        }

        if (webView == null || webView.get() == null) {
            return;
        }

        AdUtils2.runOnMainThread(() -> {
            AdCore adSource = this.adSource;
            Object adView = adSource != null ? adSource.getAdObject() : null;
            if (adView instanceof View) {
                ((View) adView).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Banners only. After the timeout delay, only a view that is still INVISIBLE is made VISIBLE,
     * so a view set to GONE elsewhere stays gone.
     */
    public final void showView() {
        if (adFormat != AdFormat.BANNER) {
            return;
        }

        AdUtils2.runDelayed(() -> {
            AdCore adSource = this.adSource;
            Object adView = adSource != null ? adSource.getAdObject() : null;
            if (adView instanceof View) {
                View adViewView = (View) adView;
                if (adViewView.getVisibility() == View.INVISIBLE) {
                    adViewView.setVisibility(View.VISIBLE);
                }
            }
        }, timeout);
    }

    /**
     * Must be called before the fetch and load methods. It creates the shared adData from the
     * network name and adSource's SDK.
     */
    public void init(@NonNull String adNetwork, @NonNull AdCore adSource, @Nullable AdListener2 tracker, DataEnricher requestInterceptor) {
        setAdSource(adSource);
        this.adData = new AdRequestData(adNetwork, adSource.getNonNullAdSdk());
        this.adData.setAdResponseTime((double) adSource.getAdResponseTime());
        this.tracker = tracker;
        this.requestInterceptor = requestInterceptor;
    }

    public void setAdSource(@NonNull AdCore adSource) {
        this.adSource = adSource;
    }

    @Override
    public void setLifecycleListener(@NonNull Stoppable listener) {
        this.listener = listener;
    }

    /**
     * Runs once until release. A non-empty location is stored so that fetchUrl does not look it up
     * again.
     */
    @Override
    public void onWebViewReady(@Nullable WeakReference<WebView> webView, @Nullable String location) {
        if (started.get()) {
            return;
        }
        started.set(true);

        if (!TextUtils.isEmpty(location)) {
            adData.setLocation(location);
        }

        if (deferred) {
            // process ad data asset first
            fetchHtml(webView, new SafeRunnable(() -> {
            }));
            // after process the rest of the data
            fetchTag(webView, new SafeRunnable(() -> {
                fetchAll(webView);
            }));
        } else {
            fetchAll(webView);
        }
    }

    @Override
    public void loadAds(@Nullable WeakReference<WebView> webView, @NonNull List<BlockMatch> blocks, boolean isRefresh, boolean silentRequest, @Nullable SafeRunnable callback) {
        if (webView == null || webView.get() == null) {
            AppExecutor.getInstance().runInBackground(callback);
            return;
        }

        if (isRefresh) {
            hideView(webView);
        }
        fetchUrl(webView, new SafeRunnable(() -> {
            fetchTag(webView, new SafeRunnable(() -> {
                sendRequest(webView, blocks, isRefresh, silentRequest, adData, callback);
            }));
        }));
    }

    @Override
    public void loadAds(@Nullable WeakReference<WebView> webView, @NonNull List<BlockMatch> blocks, @NonNull SafeRunnable callback) {
        // The three-argument form is always a refresh and never silent.
        loadAds(webView, blocks, true, false, callback);
    }

    /**
     * Copies only the identity fields: mediator, network, both formats, config and cid.
     */
    public void copyFrom(AdRequestData adRequestData) {
        adData.setMediator(adRequestData.getMediator());
        adData.setAdNetwork(adRequestData.getAdNetwork());
        adData.setAdFormat(adRequestData.getAdFormat());
        adData.setPreviousAdFormat(adRequestData.getPreviousAdFormat());
        adData.setAdFormatConfig(adRequestData.getAdFormatConfig());
        adData.setCustomCid(adRequestData.getCid());
    }

    @Override
    public void onWebViewAttached(@Nullable WeakReference<WebView> webView) {
        if (!TextUtils.isEmpty(adData.getHtml()) && !TextUtils.isEmpty(adData.getTag())) {
            clearWebView(webView, null);
        } else {
            hideView(webView);

            fetchTag(webView, new SafeRunnable(() -> {
                fetchHtml(webView, new SafeRunnable(() -> {
                    clearWebView(webView, null);
                    showView();
                }));
            }));
        }
    }

    @Override
    public void onForceClose(long closeDuration) {
        ErrorCategory errorCategory = ErrorCategory.FORCE_CLOSE_AD;
        ErrorLogger.log(errorCategory,
                "force close ad",
                "AdNetwork: " + adData.getAdNetwork() + ", Version: " + adData.getAdNetworkVersion() + ", AdFormat: " + adData.getPreviousAdFormat() + ", CreativeId: " + adData.getCid() + ", MaxDuration: " + closeDuration + " seconds", adData);
    }

    @Override
    public void renewAdData() {
        adData = new AdRequestData(adData);
    }

    @Override
    public void refreshAdData() {
        adData.refresh();
    }

    @Override
    public void resetReady() {
        ready.set(false);
    }

    @Override
    public void release() {
        listener = null;
        adSource = null;
        ready.set(false);
        adData = null;
        requestInterceptor = null;
        started.set(false);
        eventListener = null;
    }
}
