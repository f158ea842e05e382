package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/**
 * Meson and XMediator as direct mediators: each run starts at verifyAd / onAdQuality of the L1
 * adapter AdWrapperFactory builds, as AdQualityAdapterManager calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnsweringWebViewShadow.class)
public class DirectMediationIntegrationTest {

    private BackendStandIn server;
    /**
     * Copy-on-write lists let listener callbacks append while the test thread reads them.
     */
    private final List<String> verdicts = new CopyOnWriteArrayList<>();
    /**
     * Gets an ad from either blocked callback, so a block on load and a block on display both
     * satisfy assertBlocked.
     */
    private final List<Object> blockedAds = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        MaxIntegrationTest.forgetFieldPaths();
        NetworkTestSupport.networkConfig("meson", "banner", new JSONObject("{\"wv\":{\"md\":3}}"));
        NetworkTestSupport.networkConfig("applovin", "banner", new JSONObject("{\"wv\":{\"md\":3}}"));
        // Interstitial and rewarded AppLovin ads share one full-screen config, which adds raw,
        // core and dpc sections; dpc sets a 20 ms initial delay and a 200 ms timeout.
        JSONObject fullScreen = new JSONObject("{\"raw\":{\"keys\":[\"ads\"],\"md\":4},\"core\":{\"md\":3},\"wv\":{\"md\":4},\"dpc\":{\"initialDelayMS\":20,\"timeoutMS\":200}}");
        NetworkTestSupport.networkConfig("applovin", "interstitial", fullScreen);
        NetworkTestSupport.networkConfig("applovin", "rewarded", fullScreen);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        NetworkTestSupport.stopBackend(server);
    }

    /**
     * Stands in for the app's AdQualityListener. Each callback appends a verdict string such as
     * "blocked BANNER meson-banner-1"; the two blocked callbacks also record the ad object itself.
     */
    private final AdQualityListener app = new AdQualityListener() {
        public void onAdVerified(Object ad, AdFormat adFormat, int adSdkId, String adSdkName, long timestamp) { verdicts.add("verified " + adFormat); }
        public void onAdBlocked(Object ad, AdFormat adFormat, AdBlockReason[] reasons, String placementId, int adSdkId, String adSdkName, long timestamp) { blockedAds.add(ad); verdicts.add("blocked " + adFormat + " " + placementId); }
        public void onAdNotVerified(Object ad, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int adSdkId, String adSdkName, long timestamp) { verdicts.add("notVerified " + reason); }
        public void onAdBlockedOnDisplay(Object ad, AdFormat adFormat, AdBlockReason[] reasons, String placementId, int adSdkId, String adSdkName, long timestamp) { blockedAds.add(ad); verdicts.add("blockedOnDisplay " + adFormat + " " + placementId); }
    };

    private static String creative(String url) {
        // The page has one script tag, so rendering it makes the WebView request the given URL;
        // that URL is what marks the ad as blocked or clean.
        return "<html><script src=\"" + url + "\"></script></html>";
    }

    /** A Meson banner view: the creative in a WebView. */
    private FrameLayout mesonBanner(String url) {
        FrameLayout view = new FrameLayout(activity);
        WebView webView = new WebView(activity);
        view.addView(webView);
        // With no base URL the creative is loaded as inline HTML; the script URL is the only
        // network address it contains.
        webView.loadDataWithBaseURL(null, creative(url), "text/html", "UTF-8", null);
        return view;
    }

    /** Runs verifyAd, then onAdQuality, for the ad the served network rendered in its WebView. */
    private AdAdapter2 mediate(AdPlacementType type, Object ad, AdSdk served, String unit, String url) throws Exception {
        // The factory gets no app listener and no block recorder, so every verdict reaches the
        // test through the AdCallback and the listener given below. The cast fails with
        // ClassCastException if the factory returns an adapter that is not a DirectMediationAd.
        AdAdapter2 adapter = AdWrapperFactory.createAd(type, new AdEventReporter(), ad, null, null, null);
        DirectMediationAd mediation = (DirectMediationAd) adapter;
        Map<String, Object> extras = Map.of("ad_unit_id", unit);
        // The AdCallback wraps the app listener with a 10 000 ms value. The extras map carries the
        // unit under "ad_unit_id", and the same arguments are passed again to onAdQuality.
        mediation.verifyAd(ad, "content", served, null, unit, null, null, extras, new AdCallback(app, 10_000L));
        NetworkTestSupport.run(300);
        mediation.onAdQuality(ad, "content", served, null, unit, null, null, extras, app);
        // Waits up to 3000 ms for the WebView to load the creative's URL, so the verdict is
        // settled before the caller asserts.
        AnsweringWebViewShadow.pageLoads(3000, url);
        return adapter;
    }

    private AppLovinAdView appLovinAd(String unit, String url) {
        // The creative id is derived from the unit; for example "xm-inter-1" gives
        // "cr-xm-inter-1".
        return new AppLovinAdView(activity, new AppLovinAd(unit, "cr-" + unit, creative(url)));
    }

    private void assertBlocked(AdAdapter2 adapter, Object ad) {
        // The recorded verdicts are the failure message, so a failing test shows what the listener
        // did receive.
        assertTrue(String.valueOf(verdicts), blockedAds.contains(ad));
        assertEquals(AdStateResult.BLOCKED, adapter.getStateResult());
    }

    private void assertVerified(AdAdapter2 adapter) {
        // Requires that no ad at all was blocked, which is why each test clears blockedAds after
        // its blocked run; verdicts is not cleared and only serves as the message.
        assertTrue(String.valueOf(verdicts), blockedAds.isEmpty());
        assertEquals(AdStateResult.VERIFIED, adapter.getStateResult());
    }

    @Test
    public void mesonBannerBlockedAndClean() throws Exception {
        FrameLayout bad = mesonBanner(NetworkTestSupport.BLOCKED_URL);
        assertBlocked(mediate(AdPlacementType.MESON_BANNER, bad, AdSdk.MESON, "meson-banner-1", NetworkTestSupport.BLOCKED_URL), bad);
        blockedAds.clear();
        assertVerified(mediate(AdPlacementType.MESON_BANNER, mesonBanner(NetworkTestSupport.CLEAN_URL), AdSdk.MESON, "meson-banner-1", NetworkTestSupport.CLEAN_URL));
    }

    @Test
    public void mesonInterstitialServedByAppLovinBlockedAndClean() throws Exception {
        AppLovinAdView bad = appLovinAd("meson-inter-1", NetworkTestSupport.BLOCKED_URL);
        assertBlocked(mediate(AdPlacementType.MESON_INTERSTITIAL, bad, AdSdk.APPLOVIN, "meson-inter-1", NetworkTestSupport.BLOCKED_URL), bad);
        blockedAds.clear();
        assertVerified(mediate(AdPlacementType.MESON_INTERSTITIAL, appLovinAd("meson-inter-1", NetworkTestSupport.CLEAN_URL), AdSdk.APPLOVIN, "meson-inter-1", NetworkTestSupport.CLEAN_URL));
    }

    @Test
    public void mesonRewardedServedByAppLovinBlockedAndClean() throws Exception {
        AppLovinAdView bad = appLovinAd("meson-rewarded-1", NetworkTestSupport.BLOCKED_URL);
        assertBlocked(mediate(AdPlacementType.MESON_REWARDED, bad, AdSdk.APPLOVIN, "meson-rewarded-1", NetworkTestSupport.BLOCKED_URL), bad);
        blockedAds.clear();
        assertVerified(mediate(AdPlacementType.MESON_REWARDED, appLovinAd("meson-rewarded-1", NetworkTestSupport.CLEAN_URL), AdSdk.APPLOVIN, "meson-rewarded-1", NetworkTestSupport.CLEAN_URL));
    }

    @Test
    public void xmediatorBannerServedByAppLovinBlockedAndClean() throws Exception {
        AppLovinAdView bad = appLovinAd("xm-banner-1", NetworkTestSupport.BLOCKED_URL);
        assertBlocked(mediate(AdPlacementType.XMEDIATOR_BANNER, bad, AdSdk.APPLOVIN, "xm-banner-1", NetworkTestSupport.BLOCKED_URL), bad);
        blockedAds.clear();
        assertVerified(mediate(AdPlacementType.XMEDIATOR_BANNER, appLovinAd("xm-banner-1", NetworkTestSupport.CLEAN_URL), AdSdk.APPLOVIN, "xm-banner-1", NetworkTestSupport.CLEAN_URL));
    }

    @Test
    public void xmediatorInterstitialServedByAppLovinBlockedAndClean() throws Exception {
        AppLovinAdView bad = appLovinAd("xm-inter-1", NetworkTestSupport.BLOCKED_URL);
        assertBlocked(mediate(AdPlacementType.XMEDIATOR_INTERSTITIAL, bad, AdSdk.APPLOVIN, "xm-inter-1", NetworkTestSupport.BLOCKED_URL), bad);
        blockedAds.clear();
        assertVerified(mediate(AdPlacementType.XMEDIATOR_INTERSTITIAL, appLovinAd("xm-inter-1", NetworkTestSupport.CLEAN_URL), AdSdk.APPLOVIN, "xm-inter-1", NetworkTestSupport.CLEAN_URL));
    }

    @Test
    public void xmediatorRewardedServedByAppLovinBlockedAndClean() throws Exception {
        AppLovinAdView bad = appLovinAd("xm-rewarded-1", NetworkTestSupport.BLOCKED_URL);
        assertBlocked(mediate(AdPlacementType.XMEDIATOR_REWARDED, bad, AdSdk.APPLOVIN, "xm-rewarded-1", NetworkTestSupport.BLOCKED_URL), bad);
        blockedAds.clear();
        assertVerified(mediate(AdPlacementType.XMEDIATOR_REWARDED, appLovinAd("xm-rewarded-1", NetworkTestSupport.CLEAN_URL), AdSdk.APPLOVIN, "xm-rewarded-1", NetworkTestSupport.CLEAN_URL));
    }

    @Test
    public void aDisabledServedNetworkIsNotVerified() throws Exception {
        // Turns AppLovin off in the shared JSON config before anything for this test is built.
        ServiceLocator.INSTANCE.getJsonService().getJson().put("ad_supported", new JSONObject().put("applovin", false));
        // Clears the AdapterManager singleton after the config change, so an instance made earlier
        // is not reused.
        AdapterManager.instance = null;
        AppLovinAdView ad = appLovinAd("xm-banner-1", NetworkTestSupport.CLEAN_URL);
        AdAdapter2 adapter = AdWrapperFactory.createAd(AdPlacementType.XMEDIATOR_BANNER, new AdEventReporter(), ad, null, null, null);
        ((DirectMediationAd) adapter).verifyAd(ad, null, AdSdk.APPLOVIN, null, null, null, null, null, new AdCallback(app, 10_000L));

        // Asserted straight after verifyAd with no waiting. The single verdict must therefore be
        // delivered during that call, with nothing blocked or verified.
        assertEquals(List.of("notVerified " + DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED), verdicts);
    }

    @Test
    public void aDisabledServedNetworkIsNotLoadedWithoutACallback() throws Exception {
        ServiceLocator.INSTANCE.getJsonService().getJson().put("ad_supported", new JSONObject().put("applovin", false));
        AdapterManager.instance = null;
        AppLovinAdView ad = appLovinAd("meson-rewarded-1", NetworkTestSupport.CLEAN_URL);
        AdAdapter2 adapter = AdWrapperFactory.createAd(AdPlacementType.MESON_REWARDED, new AdEventReporter(), ad, null, null, null);
        ((DirectMediationAd) adapter).verifyAd(ad, null, AdSdk.APPLOVIN, null, null, null, null, null, null);

        // With no callback there is nowhere to report the unsupported network; the adapter's
        // activeAd staying null shows no ad was taken on.
        assertNull(((AbstractAdAdapter<?>) adapter).activeAd);
    }
}
