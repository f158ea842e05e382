package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;
import kotlinx.coroutines.Dispatchers;

/**
 * Shared by the network integration tests: the SDK initialised against the backend stand-in, the
 * networks' config sections, and the web engine's part for a stand-in ad's WebView (Robolectric
 * runs no page, so the test answers the SDK's scripts with the resources the creative loaded).
 */
final class NetworkTestSupport {

    /** A domain the stand-in's block list blocks, and one it does not name. */
    static final String BLOCKED_URL = "https://ad-blocked.example/pixel.js";
    static final String CLEAN_URL = "https://cdn.clean-ads.test/creative.js";

    private NetworkTestSupport() {
    }

    /** One AHListener.onAdBlocked call. */
    static final class Blocked {
        final Object ad;
        final String adUnitId;
        final AdFormat format;
        final AdBlockReason[] reasons;

        Blocked(Object ad, String adUnitId, AdFormat format, AdBlockReason[] reasons) {
            this.ad = ad;
            this.adUnitId = adUnitId;
            this.format = format;
            this.reasons = reasons;
        }
    }

    static AHListener recordBlocks(List<Blocked> into) {
        // Called from whichever thread reports the block; the tests pass a CopyOnWriteArrayList.
        return (ad, adUnitId, format, reasons) -> into.add(new Blocked(ad, adUnitId, format, reasons));
    }

    /** Starts the stand-in and runs the SDK's background initialisation against it. */
    static BackendStandIn startBackend() throws Exception {
        // Clears the singleton so storage is rebuilt for this test's Robolectric application.
        LocalStorage.instance = null;
        LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        // As the installer does for a normal permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        SdkConstants.INSTANCE.setApiKey("0123456789abcdef0123456789abcdef0123");
        // Services are reset first, so initialize below builds them fresh.
        BackendTestSupport.resetServices();
        BackendStandIn server = new BackendStandIn().start();
        SdkConstants.backendUrl = server.base();
        List<AdSdkProvider> statuses = new CopyOnWriteArrayList<>();
        ServiceLocator.INSTANCE.initialize(Dispatchers.getIO(), Dispatchers.getMain(), statuses::add);
        // Blocks until the first status arrives, and initialisation must have succeeded.
        assertEquals(AdSdkProvider.SUCCESS, BackendTestSupport.awaitFirst(statuses));
        // Cleared so adapters are rebuilt from the config just fetched.
        AdapterManager.instance = null;
        return server;
    }

    static void stopBackend(BackendStandIn server) {
        server.stop();
        // Cleared so the next test cannot reach the stopped server or reuse adapters built from
        // this config.
        SdkConstants.backendUrl = null;
        AdapterManager.instance = null;
    }

    /** Puts one format section of a network into the SDK config ("adSdks"). */
    static void networkConfig(String network, String format, JSONObject section) throws Exception {
        JSONObject adSdks = ServiceLocator.INSTANCE.getJsonService().getJson().getJSONObject("adSdks");
        JSONObject sdk = adSdks.optJSONObject(network);
        // Creates the network's object on first use; the assignment inside put keeps sdk pointing
        // at it.
        if (sdk == null) adSdks.put(network, sdk = new JSONObject());
        sdk.put(format, section);
        // Makes the next AdapterManager.getInstance() read the new section.
        AdapterManager.instance = null;
    }

    /** Lets the main looper and the background threads run for about ms milliseconds. */
    static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The do-while idles the looper at least once, even for ms of 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets background threads progress, so the loop lasts at least ms, in steps
            // of about 10 ms.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs like run(ms) until the condition holds, for at most ms milliseconds (slow machines). */
    static void runUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) run(20);
    }

    /**
     * Plays the web engine for about ms milliseconds: each script the SDK evaluates in a WebView
     * is answered as a page that loaded the given resources would answer it.
     */
    static void pageLoads(WebView webView, long ms, String... urls) throws Exception {
        AnsweringWebViewShadow.pageLoads(ms, urls);
    }

    /** The first WebView inside a view tree, or null. */
    static WebView webViewIn(android.view.View view) {
        // Depth-first, in child order, so the first WebView found wins.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webViewIn(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
