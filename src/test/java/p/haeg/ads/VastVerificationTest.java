package p.haeg.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/**
 * A VAST creative (an AppLovin interstitial served with VAST XML): its media and click URLs are
 * matched when the ad loads, the verdict goes to the app's AdCallback, matches to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class VastVerificationTest {

    /**
     * Each verdict as a short string, e.g. "blocked INTERSTITIAL", so one equality check shows
     * that exactly one verdict arrived.
     */
    private final List<String> verdicts = new CopyOnWriteArrayList<>();
    /**
     * The reason array of each onAdBlocked call, in the same order as its "blocked" entry in
     * verdicts.
     */
    private final List<AdBlockReason[]> reasons = new CopyOnWriteArrayList<>();
    private BackendStandIn server;
    private Activity activity;

    /**
     * The app's listener, reached through AdCallback; each method records what it got, so a
     * verdict sent to the wrong method shows up in verdicts.
     */
    private final AdQualityListener app = new AdQualityListener() {
        @Override
        public void onAdVerified(Object ad, AdFormat adFormat, int adSdkId, String adSdkName, long timestamp) {
            verdicts.add("verified " + adFormat);
        }

        @Override
        public void onAdBlocked(Object ad, AdFormat adFormat, AdBlockReason[] r, String placementId, int adSdkId, String adSdkName, long timestamp) {
            verdicts.add("blocked " + adFormat);
            reasons.add(r);
        }

        @Override
        public void onAdNotVerified(Object ad, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int adSdkId, String adSdkName, long timestamp) {
            verdicts.add("not verified " + reason);
        }

        @Override
        public void onAdBlockedOnDisplay(Object ad, AdFormat adFormat, AdBlockReason[] r, String placementId, int adSdkId, String adSdkName, long timestamp) {
            verdicts.add("blocked on display");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        NetworkTestSupport.networkConfig("applovin", "interstitial", new JSONObject("{\"raw\":{\"keys\":[\"ads\"],\"md\":4},\"core\":{\"md\":3},\"wv\":{\"md\":4}}"));
        // Set by hand because MibeFen's own start is not run here; tearDown clears it again.
        MibeFen.initialized.set(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        MibeFen.initialized.set(false);
        NetworkTestSupport.stopBackend(server);
    }

    /**
     * Builds an inline VAST 3.0 document with one media file and one click-through, e.g. vast(a,
     * b) puts a inside MediaFile and b inside ClickThrough.
     */
    static String vast(String media, String click) {
        return "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile>" + media
                + "</MediaFile></MediaFiles><VideoClicks><ClickThrough>" + click
                + "</ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private AdAdapter load(String xml) throws Exception {
        // The XML is passed alongside an empty HTML body, so the VAST content is the only creative
        // carrying URLs.
        AppLovinAdView ad = new AppLovinAdView(activity, new AppLovinAd("zone-1", "cr-1", "<html></html>", xml, null));
        AdAdapter adapter = new AdWrapperFactory2().createWrapper(new AdEventReporter(), null, new AdCallback(app, null),
                new AdRequestInfo(AdSdk.APPLOVIN, ad, "zone-1"), ad);
        // The factory must choose VastXmlAd for this ad; the test stops here if it chose another
        // adapter.
        assertTrue(adapter instanceof VastXmlAd);
        adapter.onAdLoaded(ad);
        // Matching and reporting run after onAdLoaded, so the looper and background threads get
        // 1.5 s before any assert.
        NetworkTestSupport.run(1500);
        return adapter;
    }

    /**
     * Finds the report whose form field "r" equals url, or returns null; several reports can
     * arrive, one per matched URL.
     */
    private BackendStandIn.Request reportFor(String url) {
        for (BackendStandIn.Request request : server.received("/api/report")) {
            if (url.equals(request.form().get("r"))) return request;
        }
        return null;
    }

    @Test
    public void aBlockedMediaUrlBlocksTheAdAndEveryMatchIsReported() throws Exception {
        // The media URL is on the blocked domain and the click URL is on a domain the block list
        // only reports.
        AdAdapter adapter = load(vast(NetworkTestSupport.BLOCKED_URL, "https://report-only.example/landing"));

        assertEquals(List.of("blocked INTERSTITIAL"), verdicts);
        // The app gets one block with the single reason DEBUG_BLOCK.
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.DEBUG_BLOCK}, reasons.get(0));
        assertEquals(AdStateResult.BLOCKED, adapter.getStateResult());
        BackendStandIn.Request blocked = reportFor(NetworkTestSupport.BLOCKED_URL);
        assertNotNull(blocked);
        // The report for the blocked URL carries the VAST XML in its vast_content field.
        assertTrue(blocked.form().get("vast_content").contains("<MediaFile>"));
        assertNotNull(reportFor("https://report-only.example/landing"));
    }

    @Test
    public void cleanVastIsVerified() throws Exception {
        AdAdapter adapter = load(vast("https://cdn.clean-ads.test/v.mp4", "https://cdn.clean-ads.test/landing"));

        assertEquals(List.of("verified INTERSTITIAL"), verdicts);
        assertEquals(AdStateResult.VERIFIED, adapter.getStateResult());
        // A creative that matches nothing sends no report at all.
        assertTrue(server.received("/api/report").isEmpty());
    }
}
