/*
 * Finds the WebView inside an ad, injects a script taken from the shared resource into it, and
 * relays what the script reports to a WebViewCallbacks listener. For banners, attachAd also
 * watches the ad container so WebViews added later are picked up. Binding a WebView either probes
 * its DOM on a backoff schedule or wraps its clients at once, after which checkPageReady enables
 * JavaScript and runs the script; handleEntries forwards the result and starts ongoing collection,
 * through a WebMessage channel on API 23+ with Chrome 85+, or otherwise by polling
 * window.getEntries(). The active and navigating flags gate every deferred callback, and
 * pendingTasks lets reset, destroy and a click cancel scheduled work.
 */
package p.haeg.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAdMonitor {

    /**
     * The scheduler only fires timers; each task posts its WebView work to the main thread. Once
     * destroy or a click shuts it down, every scheduling method returns early, and nothing here
     * recreates it.
     */
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);
    /**
     * Each future scheduled on the scheduler is added here so that reset, destroy and
     * handleClickEvent can cancel it and clear the list.
     */
    public final List<Future<?>> pendingTasks = new ArrayList<>();
    public final AdFormat adFormat;
    /**
     * Chooses between probing the page for content with backoff before wrapping its clients, and
     * wrapping them immediately.
     */
    public final boolean useBackoff;

    /**
     * pollCount drives nextPollDelay and backoffIndex drives nextBackoffDelay; reset zeroes both.
     */
    public int pollCount = 0;
    public int backoffIndex = 0;

    public String script;
    public WebViewCallbacks listener;
    public AdCore adSource;

    public HierarchyListenerWrapper hierarchyListener;
    public WebViewClientWrapper webClient;
    public ChromeClientDelegate chromeClient;
    public WebView webView;

    /**
     * The two ends of one WebMessage channel: messagePort stays here to receive messages, while
     * responsePort is handed to the page.
     */
    public WebMessagePort messagePort;
    public WebMessagePort responsePort;
    /**
     * active false stops new attaches and makes queued callbacks return; navigating true marks a
     * WebView swap or teardown so callbacks queued for the old page bail out.
     */
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final AtomicBoolean navigating = new AtomicBoolean(false);


    public WebViewAdMonitor(
            @NonNull final WebViewCallbacks listener,
            @NonNull AdFormat adFormat,
            boolean useBackoff
    ) {
        this.listener = listener;
        this.adFormat = adFormat;
        this.useBackoff = useBackoff;
    }

    public void attachAd(@NonNull AdCore adSource) {
        this.adSource = adSource;
        // The script is loaded first because every attach path refuses to proceed without it.
        loadScript();
        // Only banners are bound here; for other formats this method only stores the source and
        // loads the script.
        if (AdFormat.BANNER == adFormat) {
            setupHierarchyListener();
            if (!active.get() || script == null) return;
            Object adObject = adSource.getAdObject();
            if (adObject instanceof View) {
                WebView webView = WebViewUtils.findWebView((View) adObject);
                if (webView != null) {
                    // The ad is announced before binding, so the listener hears of it even if
                    // bindWebView then refuses the same WebView.
                    notifyAdLoaded(webView);
                    attachWebView(webView);
                }
            }
        }
    }

    public void destroy() {
        // The listener is dropped first so callbacks already in flight, which check it, stop
        // forwarding.
        listener = null;
        active.set(false);
        navigating.set(true);
        for (int i = 0; i < pendingTasks.size(); i++) {
            Future<?> task = pendingTasks.get(i);
            if (task != null) {
                task.cancel(true);
            }
        }
        pendingTasks.clear();
        // Shutting the scheduler down is permanent for this instance, since reset does not
        // recreate it.
        scheduler.shutdownNow();
        if (adSource != null && adSource.getContainer() != null) {
            if (hierarchyListener != null) {
                hierarchyListener.release();
                hierarchyListener = null;
            }
            adSource.getContainer().setOnHierarchyChangeListener(null);
        }
        // clearClients runs on the main thread, so the WebView reference may be released after
        // this method has returned.
        clearClients(true);
        adSource = null;
    }

    public boolean sendEntries(@NonNull Set<String> entries) {
        // Passes a weak reference to whatever WebView is bound at the time, which may be null.
        return listener == null ? false : listener.sendEntries(new WeakReference<>(webView), entries);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public boolean checkView(@Nullable View containerView) {
        if (containerView == null || !active.get() || TextUtils.isEmpty(script)) return false;
        // findWebView may return null, in which case attachWebView returns false.
        return attachWebView(WebViewUtils.findWebView(containerView));
    }

    public boolean checkWebView(@NonNull WebView webView) {
        if (!active.get() || TextUtils.isEmpty(script)) return false;
        return attachWebView(webView);
    }

    /**
     * Reacts only to a different WebView while active: pending work is cancelled with the script
     * kept, the new ad is announced, and the new WebView is bound.
     */
    public void onWebViewChanged(@Nullable WebView webView) {
        if (isNewWebView(webView)) {
            reset(false);
            notifyAdLoaded(webView);
            checkWebView(webView);
        }
    }

    public void refresh() {
        // reset(true) clears the script and loadScript then reloads it, so the latest shared
        // script is injected.
        reset(true);
        loadScript();
        if (this.listener != null) this.listener.onRefresh();
        WebView current = webView;
        // checkWebView fails for a WebView that is already bound, and that case re-injects: if
        // clients are already wrapped, checkPageReady runs again on the main thread, otherwise the
        // probe or the wrap is started.
        if (!checkWebView(current) && current != null && active.get() && !TextUtils.isEmpty(script)) {
            if (webClient != null) {
                AdUtils2.runOnMainThread(this::checkPageReady);
            } else if (useBackoff) {
                scheduleCheck(current, 0, nextBackoffDelay());
            } else {
                attachClients(current);
            }
        }
    }

    /**
     * reset sets active back to true, so active must be cleared after it for the monitor to end up
     * stopped.
     */
    public void stop() {
        clearClients(true);
        reset(false);
        active.set(false);
        navigating.set(true);
    }

    public final void loadScript() {
        this.script = ServiceLocator.INSTANCE.getSharedResource().getScript();
    }

    public final void setupHierarchyListener() {
        // Without a container there is nothing to observe, and no listener is installed.
        if (adSource.getContainer() == null) return;
        if (hierarchyListener != null) {
            // The previous wrapper is released before a new one replaces it, so one wrapper at a
            // time is active.
            hierarchyListener.release();
        }
        hierarchyListener = HierarchyListenerWrapper.create(hierarchyChangeListener);
        this.adSource.getContainer().setOnHierarchyChangeListener(null);
        this.adSource.getContainer().setOnHierarchyChangeListener(hierarchyListener);
    }

    public final ViewGroup.OnHierarchyChangeListener hierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only a child whose WebView was newly bound is reported; its object graph is then
            // searched and any entries found are sent.
            if (!checkView(child)) return;
            adSource.onAdLoaded(webView);
            ObjectResolver.findAsync(child, ObjectResolver.DEFAULT_DEPTH, entries -> {
                if (listener == null) return;
                if (!entries.isEmpty()) listener.sendEntries(new WeakReference<>(webView), entries);
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };

    /**
     * Returns false when the WebView is null or already bound, and true once a new WebView is
     * bound, even though injection happens later.
     */
    public final boolean attachWebView(WebView webView) {
        if (!bindWebView(webView)) {
            return false;
        }

        if (useBackoff) {
            scheduleCheck(webView, 0, nextBackoffDelay());
        } else {
            attachClients(webView);
        }
        return true;
    }

    public final void scheduleCheck(@NonNull final WebView webView, final int attempt, int delay) {
        // Attempts 0 through 20 are allowed, so a page gets at most 21 probes before the check
        // gives up.
        if (webView == null || attempt > 20) return;
        if(scheduler.isShutdown()) return;

        ScheduledFuture<?> task = scheduler.schedule(() -> AdUtils2.runOnMainThread(() -> {
                    if (!active.get() || webView == null || navigating.get()) return;
                    // The probe yields "true" once the head or the body has any child nodes;
                    // anything else schedules the next attempt with the next backoff delay in
                    // milliseconds.
                    webView.evaluateJavascript("(document.head && document.head.childNodes.length > 0 || document.body && document.body.childNodes.length > 0)",
                            new JsResultCallback<>((String result) -> {
                                if (result != null && result.equalsIgnoreCase("true")) {
                                    attachClients(webView);
                                } else {
                                    scheduleCheck(webView, attempt + 1, nextBackoffDelay());
                                }
                            })
                    );
                }),
                delay,
                TimeUnit.MILLISECONDS
        );

        pendingTasks.add(task);
    }

    /**
     * Both steps touch WebView APIs, which is why they are posted to the main thread together.
     */
    public final void attachClients(@NonNull WebView webView) {
        AdUtils2.runOnMainThread(() -> {
            wrapClients(webView);
            checkPageReady();
        });
    }

    public final void wrapClients(WebView webView) {

        // WebView.getWebViewClient() and getWebChromeClient() require API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // The existing clients become delegates of the wrappers, so the page keeps its behavior
        // while navigation events reach callbacks; below API 26 nothing is wrapped, yet
        // checkPageReady still injects.
        this.webClient = new WebViewClientWrapper(webView.getWebViewClient(), callbacks);
        webView.setWebViewClient(this.webClient);
        this.chromeClient = new ChromeClientDelegate(webView.getWebChromeClient(), callbacks);
        webView.setWebChromeClient(this.chromeClient);
    }

    public final void checkPageReady() {
        // The first call after a WebView swap clears the flag (callbacks queued for the old page
        // have bailed out by now) and goes on to inject into the new page.
        if (navigating.get()) {
            navigating.set(false);
        }
        if (webView == null || !active.get()) return;
        // DOM storage and JavaScript are switched on before the script runs, since the script
        // needs them.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.evaluateJavascript(script, new JsResultCallback<>(this::handleEntries));
    }

    /**
     * Expects a JSON object with a "location" string and an optional "entries" array; the text
     * "null" or a null result is skipped. Because checkEntries sits in finally, it runs even after
     * an early return or a parse error.
     */
    public final void handleEntries(@Nullable String result) {
        try {
            if (webView == null || !active.get() || navigating.get() || listener == null) return;
            if (result != null && !result.equalsIgnoreCase("null")) {
                JSONObject jsonResult = new JSONObject(result);
                String location = jsonResult.optString("location","");

                listener.onLocation(new WeakReference<>(webView), location);

                JSONArray entries = jsonResult.optJSONArray("entries");
                if (entries != null) {
                    // The listener is captured before the background hop, so clearing the field
                    // later does not break the queued call.
                    WebViewCallbacks currentListener = listener;
                    AppExecutor.getInstance().runInBackground(
                            new TaskCallable(() -> currentListener.onEntries(new WeakReference<>(webView), entries)));
                }
            }

        } catch (JSONException e) {
            Logger2.logError(e);
        } finally {
            checkEntries();
        }
    }

    /**
     * Three cases: nothing bound binds directly; a different WebView first restores the old one's
     * clients and sets navigating so old callbacks bail out; the same WebView returns false.
     */
    public final boolean bindWebView(@Nullable WebView webView) {
        if (webView == null) return false;
        if (this.webView == null) {
            this.webView = webView;
        } else if (!this.webView.equals(webView)) {
            clearClients(false);
            navigating.set(true);
            this.webView = webView;
        } else {
            return false;
        }
        return true;
    }

    public final boolean isNewWebView(@Nullable WebView webView) {
        // Mirrors the bind rule of bindWebView, but also requires the monitor to be active.
        return active.get() && webView != null && (this.webView == null || !this.webView.equals(webView));
    }

    public final void notifyAdLoaded(Object ad) {
        if (adSource != null) adSource.onAdLoaded(ad);
        if (listener != null) listener.onAdLoaded();
    }

    public final void reset(boolean clearScript) {
        if (clearScript) script = null;
        // Reset makes the monitor active and clears navigating, whatever state it was in.
        active.set(true);
        navigating.set(false);

        for (int i = 0; i < pendingTasks.size(); i++) {
            Future<?> task = pendingTasks.get(i);
            task.cancel(true);
        }

        pendingTasks.clear();

        pollCount = 0;
        backoffIndex = 0;

        // The listener hears of the reset after all counters and tasks are cleared.
        if (listener != null) listener.onReset();
    }

    public final void clearClients(boolean closeTracking) {
        AdUtils2.runOnMainThread(() -> {
            if (this.webClient != null) {
                // The original clients are restored on the WebView before the wrappers drop their
                // references.
                if (this.webView != null) this.webView.setWebViewClient(this.webClient.getDelegate());

                this.webClient.clearReferences();
                this.webClient = null;
            }

            if (this.chromeClient != null) {
                if (this.webView != null) this.webView.setWebChromeClient(this.chromeClient.getDelegate());

                this.chromeClient.clear();
                this.chromeClient = null;
            }
            if (this.webView == null) return;
            // With tracking to close and the channel supported, closeTracking releases the
            // WebView; otherwise the reference is dropped right away.
            if (closeTracking && isSupported()) {
                closeTracking(null);
            } else {
                this.webView = null;
            }
        });

    }


    public final void checkEntries() {
        // Nothing is collected until the SDK is initialized and a WebView is bound.
        if (!MibeFen.isInitialized() || this.webView == null) return;
        if (isSupported()) {
            setupMessageChannel();
        } else {
            scheduleEntriesFetch(0);
        }
    }

    /**
     * Requires API 23 and a Chrome major version of at least 85 parsed from the user agent; a
     * Chrome/84 agent falls back to polling.
     */
    public final boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                WebViewUtils.parseChromeVersion(SdkConstants.requestHeaders.getUserAgent()) >= 85;
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    public final void setupMessageChannel() {
        if (scheduler.isShutdown()) return;

        ScheduledFuture<?> task = scheduler.schedule(() -> AdUtils2.runOnMainThread(() -> {
            if (webView == null || !active.get() || navigating.get()) return;
            // If the channel can't be created, a retry runs 100 ms later through AppExecutor
            // instead of the scheduler; it returns early once the scheduler is shut down.
            WebMessagePort[] adWebMessagePorts = webView.createWebMessageChannel();
            if (adWebMessagePorts != null && adWebMessagePorts.length >= 2) {
                // Any earlier pair of ports is released before the new pair replaces it.
                releaseMessagePort(null);
                messagePort = adWebMessagePorts[0];
                responsePort = adWebMessagePorts[1];
                // The page receives "ge_request" together with responsePort, and answers on the
                // port kept here.
                webView.postWebMessage(new WebMessage("ge_request", new WebMessagePort[]{responsePort}), Uri.EMPTY);
                messagePort.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
                    @Override
                    public void onMessage(WebMessagePort port, WebMessage message) {
                        try {
                            String data;
                            // Empty values and the literal "ge_response" are not forwarded; other
                            // messages go to the listener on a background thread.
                            if (message != null && !WebViewUtils.isEmptyJsonValue(message.getData()) && !message.getData().equalsIgnoreCase("ge_response")) {
                                data = message.getData();
                                AppExecutor.getInstance().runInBackground(
                                        new TaskCallable(() -> {
                                            if (listener != null) {
                                                listener.onEntriesResponse(new WeakReference<>(webView), data);
                                            }
                                        })
                                );
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new SafeHandler(ThreadPriority.MAIN));
            } else {
                AppExecutor.getInstance().scheduleInBackground(
                        new TaskCallable(this::setupMessageChannel),
                        100,
                        TimeUnit.MILLISECONDS);
            }
        }), 0, TimeUnit.MILLISECONDS);

        pendingTasks.add(task);
    }

    /**
     * Polls window.getEntries() and forwards non-empty results; every answer schedules the next
     * poll, so the chain stops only when a gate fails or the scheduler is shut down.
     */
    public final void scheduleEntriesFetch(long delay) {
        if (scheduler.isShutdown()) return;

        ScheduledFuture<?> task = scheduler.schedule(() ->
                        AdUtils2.runOnMainThread(() -> {
                            try {
                                if (webView == null || !active.get() || navigating.get()) return;

                                webView.evaluateJavascript("window.getEntries();", new JsResultCallback<>(result -> {
                                    if (!WebViewUtils.isEmptyJsonValue(result) && active.get() && listener != null) {
                                        listener.onEntriesResponse(new WeakReference<>(webView), result);
                                    }
                                    scheduleEntriesFetch(nextPollDelay());
                                }));
                            } catch (Exception e) {
                            }
                        }),
                delay, TimeUnit.MILLISECONDS);
        pendingTasks.add(task);
    }

    /**
     * Passed to the wrapped clients, which report navigations, clicks and closes through it.
     */
    public final NavigationCallback callbacks = new NavigationCallback() {

        @Override
        public void handleUri(@Nullable Uri uri) {
            // A navigated URI or URL is reported as a single entry.
            if (uri != null) registerEntry(uri.toString());
        }

        @Override
        public void handleUrl(@Nullable String url) {
            registerEntry(url);
        }

        // A click stops monitoring for good: tasks are cancelled, the scheduler is shut down and
        // the container listener is removed. The callback then runs on the main thread, at once
        // when there is no WebView or no channel support, otherwise after closeTracking has closed
        // the page port.
        @Override
        public void handleClickEvent(@Nullable SafeCallable callback) {
            active.set(false);
            navigating.set(true);

            for (int i = 0; i < pendingTasks.size(); i++) {
                if (pendingTasks.get(i) != null) {
                    pendingTasks.get(i).cancel(true);
                }
            }
            pendingTasks.clear();
            scheduler.shutdownNow();

            if (adSource.getContainer() != null) {
                if (hierarchyListener != null) {
                    hierarchyListener.release();
                    hierarchyListener = null;
                }
                adSource.getContainer().setOnHierarchyChangeListener(null);
            }

            if (webView == null || !isSupported()) {
                webView = null;
                if (callback != null) {
                    AppExecutor.getInstance().runOnMain(callback);
                }
                return;
            }
            closeTracking(callback);
        }

        @Override
        public void handleClose() {
            if (webClient != null) {
                webClient.clearReferences();
                webClient = null;
            }
            if (chromeClient != null) {
                chromeClient.clear();
                chromeClient = null;
            }
            if (listener != null) listener.onRelease();

            listener = null;
            adSource = null;
        }
    };

    public final void closeTracking(@Nullable final SafeCallable callback) {
        if (webView == null) return;
        // Without a callback on API 23+, the ports and the reference are released at once, so the
        // main-thread step below finds no WebView and skips the script.
        if (callback == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            releaseMessagePort(null);
            webView = null;
        }
        AdUtils2.runOnMainThread(() -> {
            if (webView == null) return;
            // With a callback, the page runs window.closePort() first; the ports are then
            // released, the callback runs and the reference is cleared on a background thread.
            webView.evaluateJavascript("window.closePort();", new JsResultCallback<>((String result) -> {
                AppExecutor.getInstance().runInBackground(new TaskCallable(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        releaseMessagePort(callback);
                    }
                    // Unset the WebView reference.
                    webView = null;
                }));
            }));
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void releaseMessagePort(@Nullable final SafeCallable callback) {
        // Closing an already closed port throws IllegalStateException, which is ignored so the
        // other port and the callback are still handled.
        if (messagePort != null) {
            messagePort.setWebMessageCallback(null);
            try {
                messagePort.close();
            } catch (IllegalStateException ex) {
            }
            messagePort = null;
        }
        if (responsePort != null) {
            try {
                responsePort.close();
            } catch (IllegalStateException ex) {
            }
            responsePort = null;
        }
        if (callback != null) {
            AppExecutor.getInstance().runOnMain(callback);
        }
    }

    public final int nextBackoffDelay() {
        final int[] delays = BackoffTable.backoffDelays;
        // The index stops at the last entry, so once the table is used up every further call
        // returns its last delay.
        final int index = Math.min(backoffIndex, delays.length - 1);
        backoffIndex++;
        return delays[index];
    }

    public final long nextPollDelay() {
        pollCount++;
        // The policy index is taken from the count before this call.
        int policyIndex = (int) Math.floor((pollCount - 1) / 20L);
        final int clampedIndex = Math.min(policyIndex, BackoffTable.pollDelays.length - 1);
        return BackoffTable.pollDelays[clampedIndex];
    }

    public final void registerEntry(@Nullable String entry) {
        if (entry == null ||
                !active.get() ||
                webView == null ||
                listener == null) return;

        // The listener is first told of a location change with no location, then given the entry
        // as a one-element set.
        listener.onLocation(new WeakReference<>(webView), null);

        HashSet<String> set = new HashSet<>();
        set.add(entry);
        listener.sendEntries(new WeakReference<>(webView), set);
    }
}
