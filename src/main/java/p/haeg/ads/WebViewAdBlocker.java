/*
 * Checks the URLs seen in a WebView against an AdUrlMatcher and reports the outcome through an
 * AdBlockListener2. checkUrls and checkUrlsJson turn their input into a JSON array of url entries
 * for processUrls, which remembers each matched URL in blockedUrls so it is not matched again
 * until reset or release. The state turns BLOCKED only after a scan with a block-and-send match
 * completes.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdStateResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAdBlocker {

    public AdUrlMatcher blockerConfig;
    /**
     * URLs already given a report or block action; a repeat counts as found without calling the
     * matcher or any callback.
     */
    public final Set<String> blockedUrls = new HashSet<>();
    public AdStateResult state;
    public AdBlockListener2 callback;

    public WebViewAdBlocker(@Nullable AdUrlMatcher wrappers, @NonNull AdBlockListener2 callback) {
        // A null matcher is replaced by a default one so later calls have a matcher to use.
        if (wrappers == null)
            wrappers = new AdUrlMatcher();
        this.blockerConfig = wrappers;
        this.callback = callback;
        this.state = AdStateResult.UNKNOWN;
    }

    public void release() {
        callback = null;
        blockedUrls.clear();
        blockerConfig.clearCache();
        blockerConfig = null;
        state = AdStateResult.UNKNOWN;
    }
    /**
     * Unlike release, keeps the matcher and callback so the same blocker can scan again.
     */
    public void reset() {
        blockedUrls.clear();
        blockerConfig.resetCache();
        state = AdStateResult.UNKNOWN;
    }

    public AdStateResult getState() {
        return state;
    }


    public boolean checkUrls(@NonNull WeakReference<WebView> webView, @NonNull Set<String> urls) {
        if (webView == null || webView.get() == null || urls == null || urls.isEmpty())
            return false;

        boolean found = false;

        try {
            JSONArray array = new JSONArray();

            for (String url: urls) {
                JSONObject record = new JSONObject();
                record.put("url", url);
                array.put(record);
            }
            found = processUrls(webView, array);

        } catch (JSONException e) { }

        return found;


    }

    public boolean checkUrlsJson(@NonNull WeakReference<WebView> webView, @NonNull String urls) {
        // Input starting with null, or text that is not a JSON array, gives false.
        if (webView == null || urls.startsWith("null")) return false;
        try {
            JSONArray list = new JSONArray(urls);
            return processUrls(webView, list);
        } catch (JSONException e) { }
        return false;
    }

    public synchronized boolean processUrls(@NonNull WeakReference<WebView> webView, @NonNull JSONArray urls) {
        if (webView == null || webView.get() == null) return false;
        boolean found = false;
        try {
            Set<AdBlockReason> reasons = new HashSet<>();
            List<BlockMatch> blocked = new ArrayList<>();
            List<BlockMatch> reported = new ArrayList<>();
            boolean pass = false;

            for (int i = 0; i < urls.length(); i++) {
                JSONObject obj = urls.getJSONObject(i);
                String url = obj.optString("url");


                // Actions other than the three handled cases leave the URL out of blockedUrls, so
                // it is matched again on a later scan.
                if (!blockedUrls.contains(url)) {

                    BlockMatch result = blockerConfig.matchUrl(url, obj.optString("type", null));

                    BlockAction action = result.getAction();

                    switch (action) {
                        // Reported URLs do not set found; only block actions or an earlier match
                        // do.
                        case REPORT_AND_SEND:
                            blockedUrls.add(url);
                            reported.add(result);
                            break;
                        case BLOCK_AND_SEND:
                            blockedUrls.add(url);
                            reasons.add(result.getBlockReason());
                            blocked.add(result);
                            found = true;
                            break;
                        case BLOCK_ONLY:
                            blockedUrls.add(url);
                            reasons.add(result.getBlockReason());
                            pass = true;
                            found = true;
                            break;
                    }

                } else {
                    found = true;
                }
            }

            // With any BLOCK_AND_SEND match, reporting and onAdBlocked wait until onScanComplete
            // runs the task; callback is checked again inside it because release sets it to null.
            boolean runOnAdBlockedAfterScanComplete = !blocked.isEmpty();

            if(runOnAdBlockedAfterScanComplete) {
                callback.onScanComplete(webView, blocked, new TaskCallable(() -> {
                    if (!reported.isEmpty() && callback != null)
                        callback.onScanResult(webView, reported, false, false);
                    if (!reasons.isEmpty() && callback != null) {
                        this.state = AdStateResult.BLOCKED;
                        callback.onAdBlocked(webView, reasons.toArray(new AdBlockReason[0]));
                    }
                }));
            } else {
                // Without BLOCK_AND_SEND, BLOCK_ONLY reasons never reach onAdBlocked and only lead
                // to onWebViewReady; e.g. one BLOCK_ONLY url plus one REPORT_AND_SEND url gives
                // onScanResult, then onWebViewReady, and returns true.
                if (!reported.isEmpty())
                    callback.onScanResult(webView, reported, false, false);

                if (pass)
                    callback.onWebViewReady(webView);
            }

        } catch (JSONException e) {
            // A bad entry stops the loop: earlier URLs stay in blockedUrls, no callback runs, and
            // found keeps its value so far.
            Logger2.logError(e);
        }
        return found;
    }

}
