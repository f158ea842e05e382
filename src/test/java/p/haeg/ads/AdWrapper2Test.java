package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/**
 * The listener-proxy wrapper (L1) as AdWrapperFactory builds it: the app's callbacks go on, a
 * loaded ad goes to the served network's controller (L2) and from there to inspection, and release
 * gives the ad back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWrapper2Test {

    /**
     * A creative whose only resource is a script at BLOCKED_URL.
     */
    static final String BLOCKED_CREATIVE = "<html><body><script src=\"" + NetworkTestSupport.BLOCKED_URL + "\"></script></body></html>";

    /**
     * The block callback may run off the test thread.
     */
    private final List<NetworkTestSupport.Blocked> blocks = new CopyOnWriteArrayList<>();
    final List<String> appEvents = new CopyOnWriteArrayList<>();
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        // Tests share one process: start from an SDK no other test left initialised.
        MibeFenTestSupport.resetMibeFen();
        server = NetworkTestSupport.startBackend();
        // "md" matches the search depth of 6 that loadAndRun passes to findAdObjectOrNull.
        NetworkTestSupport.networkConfig("inmobi", "rewarded", new JSONObject().put("wv", new JSONObject().put("md", 6)));
    }

    @After
    public void tearDown() {
        NetworkTestSupport.stopBackend(server);
    }

    /** The app's own listener, which records what reaches it. */
    InterstitialAdEventListener appListener() {
        return new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
                appEvents.add("loaded");
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) {
                appEvents.add("shown");
            }

            @Override
            public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params) {
                appEvents.add("clicked");
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                appEvents.add("dismissed");
            }
        };
    }

    AdWrapper2<?> wrap(InMobiInterstitial ad) throws Exception {
        // The rewarded placement is used for an InMobiInterstitial, which is why the block is
        // reported as REWARDED.
        return (AdWrapper2<?>) AdWrapperFactory.createAd(AdPlacementType.INMOBI_REWARDED, new AdEventReporter(), ad, null, NetworkTestSupport.recordBlocks(blocks), null);
    }

    /**
     * Loads the creative and answers the SDK's page scripts as the page would, until the wrapper
     * has a verdict (at most 20 s).
     */
    static void loadAndRun(InMobiInterstitial ad, AdAdapter2 wrapper, String creative, String url) throws Exception {
        ad.load("cr-1", creative, null);
        // The WebView is reached through the ad's object graph, searching at most 6 levels deep.
        WebView webView = AdObjectFinder.findAdObjectOrNull(AdObjectType.INMOBI_REWARDED_WEBVIEW, WebView.class, ad, 6);
        long end = System.currentTimeMillis() + 20_000;
        // The do-while answers the page at least once, then repeats until a verdict or the 20 s
        // bound.
        do {
            NetworkTestSupport.pageLoads(webView, 500, url);
        } while (wrapper.getStateResult() == AdStateResult.UNKNOWN && System.currentTimeMillis() < end);
    }

    @Test
    public void passesTheAppsCallbacksAndHandsTheLoadedAdToInspection() throws Exception {
        InMobiInterstitial ad = new InMobiInterstitial(RuntimeEnvironment.getApplication(), 42L, appListener());
        AdWrapper2<?> wrapper = wrap(ad);
        // This wrapper swaps listeners on the ad itself, so the app gets no object to install.
        assertNull(wrapper.getAdObject());

        loadAndRun(ad, wrapper, BLOCKED_CREATIVE, NetworkTestSupport.BLOCKED_URL);
        assertTrue(wrapper.adapter instanceof InMobiRewardedAdapter);
        ad.show();
        // Android starts the activity the ad asked for.
        Robolectric.buildActivity(InMobiAdActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ad.click();
        ad.dismiss();

        assertEquals(List.of("loaded", "shown", "clicked", "dismissed"), appEvents);
        // One block report for the one blocked creative.
        assertEquals(1, blocks.size());
        assertSame(ad, blocks.get(0).ad);
        assertEquals(AdFormat.REWARDED, blocks.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());

        // release drops the controller and resets the verdict to UNKNOWN.
        wrapper.release();
        assertNull(wrapper.adapter);
        assertEquals(AdStateResult.UNKNOWN, wrapper.getStateResult());
        // The app's listener is back on the ad.
        ad.click();
        assertEquals("clicked", appEvents.get(appEvents.size() - 1));
    }
}
