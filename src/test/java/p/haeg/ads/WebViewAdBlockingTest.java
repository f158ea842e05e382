package p.haeg.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendStandIn;

/**
 * A WebView banner from the adapter to a verdict: the monitor injects the wrapper script, the
 * blocker matches what the page loaded against the stand-in's block list ("ad-blocked.example"
 * blocks with reason 11, "report-only.example" reports), the controller reports to the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewAdBlockingTest.PageShadow.class)
public class WebViewAdBlockingTest {

    /** The web engine's side: every script the SDK evaluates, with its result callback. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static so the test can read what every shadowed WebView recorded; setUp clears it before
         * each test.
         */
        static final Queue<Object[]> calls = new ConcurrentLinkedQueue<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The default shadow behaviour runs first. Only scripts with a callback are queued,
            // because a script without one has no reply to give.
            super.evaluateJavascript(script, callback);
            if (callback != null) calls.add(new Object[]{script, callback});
        }
    }

    /**
     * Used both as the mediation adapter class and as the single adapter response of each loaded
     * banner.
     */
    static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    /**
     * A script on the domain the block list reports but does not block.
     */
    static final String REPORT_URL = "https://report-only.example/tag.js";

    private final List<NetworkTestSupport.Blocked> blocks = new CopyOnWriteArrayList<>();
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        PageShadow.calls.clear();
        server = NetworkTestSupport.startBackend();
        // Reports wait for the end of initialisation.
        MibeFen.initialized.set(true);
    }

    @After
    public void tearDown() {
        MibeFen.initialized.set(false);
        NetworkTestSupport.stopBackend(server);
    }

    /**
     * Loads a banner whose page loads url and plays the page: every script the SDK evaluates in
     * the WebView gets the answer that page would give.
     */
    private AdAdapter2 bannerLoading(String url) throws Exception {
        AdView view = new AdView(RuntimeEnvironment.getApplication());
        view.setAdUnitId("admob-banner");
        // The wrapper is created before loadAd, so its monitor is already in place when the
        // banner's WebView is built.
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.ADMOB_BANNER, new AdEventReporter(), view, null, NetworkTestSupport.recordBlocks(blocks), null);
        String html = "<html><body><script src=\"" + url + "\"></script></body></html>";
        view.loadAd(html, new ResponseInfo(ADMOB_ADAPTER, List.of(new AdapterResponseInfo(ADMOB_ADAPTER, null))));
        // The banner must hold a WebView, since the queued scripts come from it.
        WebView webView = NetworkTestSupport.webViewIn(view);
        assertNotNull(webView);

        String entries = new JSONArray().put(new JSONObject().put("url", url).put("type", "script")).toString();
        long end = System.currentTimeMillis() + 3000;
        // Each 20 ms step lets the looper and background threads run and then answers every queued
        // script. Scripts the SDK evaluates after an earlier answer are picked up in later steps.
        while (System.currentTimeMillis() < end) {
            NetworkTestSupport.run(20);
            Object[] call;
            while ((call = PageShadow.calls.poll()) != null) {
                String script = (String) call[0];
                String answer;
                // Scripts are matched by their text. A childNodes check answers true. The known
                // window getters receive the entries, the location, the tag or the HTML, and any
                // other window call receives null. Every remaining script receives an object
                // holding the location and the entries.
                if (script.contains("childNodes")) answer = "true";
                else if (script.equals("window.getEntries();")) answer = entries;
                else if (script.equals("window.location.href")) answer = "\"https://ad.page.test/\"";
                else if (script.equals("window.getTag();")) answer = new JSONObject().put("tag", html).put("ltag", "l").toString();
                else if (script.equals("window.getHtml();")) answer = new JSONObject().put("html", html).toString();
                else if (script.startsWith("window.")) answer = "null";
                else answer = new JSONObject().put("location", "https://ad.page.test/").put("entries", new JSONArray(entries)).toString();
                ((ValueCallback<String>) call[1]).onReceiveValue(answer);
            }
        }
        return wrapper;
    }

    /**
     * Finds the report whose form field "r" is url, or returns null when none matched.
     */
    private BackendStandIn.Request reportFor(String url) {
        for (BackendStandIn.Request request : server.received("/api/report")) {
            if (url.equals(request.form().get("r"))) return request;
        }
        return null;
    }

    @Test
    public void aPageLoadingABlockedDomainIsBlockedClearedAndReported() throws Exception {
        AdAdapter2 wrapper = bannerLoading(NetworkTestSupport.BLOCKED_URL);

        assertEquals(1, blocks.size());
        assertEquals("admob-banner", blocks.get(0).adUnitId);
        // The block reaches the app listener once, under the banner's ad unit id, with the single
        // reason DEBUG_BLOCK.
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.DEBUG_BLOCK}, blocks.get(0).reasons);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());

        BackendStandIn.Request report = reportFor(NetworkTestSupport.BLOCKED_URL);
        assertNotNull(report);
        // The report names the matched domain in bdmn and carries the block list's value for this
        // match in blVer.
        assertEquals("ad-blocked.example", report.form().get("bdmn"));
        assertEquals("1#11:m", report.form().get("blVer"));
    }

    @Test
    public void aPageLoadingAReportOnlyDomainIsReportedNotBlocked() throws Exception {
        AdAdapter2 wrapper = bannerLoading(REPORT_URL);

        assertTrue(blocks.isEmpty());
        // A report-only match leaves the ad VERIFIED and still sends a report for the URL.
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        BackendStandIn.Request report = reportFor(REPORT_URL);
        assertNotNull(report);
        assertEquals("report-only.example", report.form().get("bdmn"));
    }

    @Test
    public void aCleanPageIsVerified() throws Exception {
        AdAdapter2 wrapper = bannerLoading(NetworkTestSupport.CLEAN_URL);

        assertTrue(blocks.isEmpty());
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        // A clean URL produces no report.
        assertEquals(null, reportFor(NetworkTestSupport.CLEAN_URL));
        // The ad event and the sampled impression still reach the backend.
        assertTrue(server.received("/api/init").size() > 0);
    }

    @Test
    public void anAdForceClosedAgainAndAgainIsStoredAndReportedEachTime() throws Exception {
        AdAdapter2 wrapper = bannerLoading(NetworkTestSupport.CLEAN_URL);
        // Reaches through the wrapper to its BaseAdAdapter so the timeout listener can be called
        // directly.
        BaseAdAdapter adapter = (BaseAdAdapter) ((AdWrapper2<?>) wrapper).adapter;
        // The display timeout closed the ad after 5, 6 and 7 s on screen (AdTimeout's callback).
        for (int seconds = 5; seconds <= 7; seconds++) {
            // Each call stands for one forced close, after 5000, 6000 and 7000 ms; run(300) lets
            // storing and reporting finish before the next close.
            adapter.blockListener.onTime(seconds * 1000L);
            NetworkTestSupport.run(300);
        }

        // Each forced close produces its own block, so three closes give three blocks.
        assertEquals(3, blocks.size());
        for (NetworkTestSupport.Blocked block : blocks) {
            assertArrayEquals(new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD}, block.reasons);
        }
        android.database.sqlite.SQLiteDatabase db = LocalStorage.getConfigStore().getReadableDatabase();
        // abnormal_table gets one row per close with its duration, so MIN(duration) is 5000 from
        // the first close. The aggregate row for the same uid counts the 3 ads.
        try (android.database.Cursor rows = db.rawQuery("SELECT COUNT(*), MIN(duration) FROM abnormal_table WHERE uid=?", new String[]{"admob-banner"});
             android.database.Cursor agg = db.rawQuery("SELECT ads FROM abnormal_agg_table WHERE uid=?", new String[]{"admob-banner"})) {
            rows.moveToFirst();
            agg.moveToFirst();
            assertEquals(3, rows.getInt(0));
            assertEquals(5000, rows.getLong(1));
            assertEquals(3, agg.getInt(0));
        }
        int events = 0;
        // Only force_close_ad events are counted; other event types sent to /api/event are
        // ignored.
        for (BackendStandIn.Request r : server.received("/api/event")) {
            if ("force_close_ad".equals(r.form().get("type"))) events++;
        }
        assertEquals(3, events);
    }

    @Test
    public void theAdsOwnClientHandlesALinkOnceAndDecidesWhenItsRendererIsGone() throws Exception {
        AdView view = new AdView(RuntimeEnvironment.getApplication());
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.ADMOB_BANNER, new AdEventReporter(), view, null, NetworkTestSupport.recordBlocks(blocks), null);
        view.loadAd("<html><body>ad</body></html>", new ResponseInfo(ADMOB_ADAPTER, List.of(new AdapterResponseInfo(ADMOB_ADAPTER, null))));
        WebView webView = NetworkTestSupport.webViewIn(view);
        // The ad network's own client, which opens links itself and survives a lost renderer,
        // wrapped by the banner's monitor.
        AtomicInteger linksOpened = new AtomicInteger();
        // The network's client is set before wrapClients, so the monitor wraps this client.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView v, String url) { linksOpened.incrementAndGet(); return true; }
            public boolean onRenderProcessGone(WebView v, RenderProcessGoneDetail detail) { return true; }
        });
        ((BaseAdAdapter) ((AdWrapper2<?>) wrapper).adapter).webViewAdManager.monitor.wrapClients(webView);
        // After wrapping, the WebView returns the monitor's client, and the asserts call that
        // client.
        WebViewClient client = webView.getWebViewClient();

        // A main-frame GET with a user gesture, as a tapped link would be.
        WebResourceRequest link = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://landing.page.test/"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // The wrapping client returns the inner client's true, and the inner client runs exactly
        // once; a second call would make linksOpened 2.
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertEquals(1, linksOpened.get());
        // With a null detail, the wrapping client still returns the inner client's decision, true.
        assertTrue(client.onRenderProcessGone(webView, null));
    }
}
