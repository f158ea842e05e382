package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** InMobi ads wrapped from the L1 wrapper AdWrapperFactory builds, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InMobiIntegrationTest {

    /**
     * The adapter class name passed to AdSdkResolver as the one MAX reports serving the ad.
     */
    static final String MAX_ADAPTER = "com.applovin.mediation.adapters.InMobiMediationAdapter";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<NetworkTestSupport.Blocked> blocks = new CopyOnWriteArrayList<>();
    private final List<String> appEvents = new CopyOnWriteArrayList<>();
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        // One tag section, with keys ["pubContent"], is shared by all four formats; each also gets
        // a wv section.
        JSONObject tag = new JSONObject().put("me", 3).put("keys", new JSONArray().put("pubContent")).put("md", 6);
        for (String format : new String[]{"banner", "interstitial", "rewarded", "native"}) {
            NetworkTestSupport.networkConfig("inmobi", format, new JSONObject().put("tag", tag).put("wv", new JSONObject().put("md", 6)));
        }
    }

    @After
    public void tearDown() {
        NetworkTestSupport.stopBackend(server);
    }

    static String creative(String url) {
        return "<html><body><script src=\"" + url + "\"></script></body></html>";
    }

    private BannerAdEventListener appBannerListener() {
        // Only load and click are overridden; the load entry records the creative id, for example
        // "loaded cr-1".
        return new BannerAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
                appEvents.add("loaded " + info.getCreativeID());
            }

            @Override
            public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) {
                appEvents.add("clicked");
            }
        };
    }

    private InterstitialAdEventListener appFullscreenListener() {
        return new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) {
                appEvents.add("loaded " + info.getCreativeID());
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) {
                appEvents.add("displayed");
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                appEvents.add("dismissed");
            }
        };
    }

    private void assertBlocked(Object ad, AdFormat format, AdAdapter2 wrapper) {
        // Exactly one block for the very ad instance, with the given format and at least one
        // reason, and the wrapper must report BLOCKED.
        assertEquals(1, blocks.size());
        assertSame(ad, blocks.get(0).ad);
        assertEquals(format, blocks.get(0).format);
        assertTrue(blocks.get(0).reasons.length > 0);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
    }

    @Test
    public void bannerWithBlockedCreativeIsBlockedAndReleaseRestoresTheAppsListener() throws Exception {
        InMobiBanner banner = new InMobiBanner(app, 1234L);
        BannerAdEventListener appListener = appBannerListener();
        // The app's listener is set before wrapping, so the wrapper finds it on the banner.
        banner.setListener(appListener);
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.INMOBI_BANNER, new AdEventReporter(), banner, null, NetworkTestSupport.recordBlocks(blocks), null);

        // Loads creative id "cr-1" with a page whose script points at the blocked URL.
        banner.load("cr-1", creative(NetworkTestSupport.BLOCKED_URL), null);
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(banner), 3000, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof InMobiBannerAd);
        assertBlocked(banner, AdFormat.BANNER, wrapper);
        // The app still saw the load with its creative id although the ad ended blocked.
        assertEquals(List.of("loaded cr-1"), appEvents);
        wrapper.release();
        // After release, the banner's listener, looked up by AdObjectFinder, is the same object
        // the app set.
        assertSame(appListener, AdObjectFinder.findAdObjectOrNull(AdObjectType.INMOBI_BANNER_LISTENER, BannerAdEventListener.class, banner, 3));
    }

    @Test
    public void bannerWithCleanCreativeIsVerified() throws Exception {
        InMobiBanner banner = new InMobiBanner(app, 1234L);
        banner.setListener(appBannerListener());
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.INMOBI_BANNER, new AdEventReporter(), banner, null, NetworkTestSupport.recordBlocks(blocks), null);

        banner.load("cr-2", creative(NetworkTestSupport.CLEAN_URL), null);
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(banner), 3000, NetworkTestSupport.CLEAN_URL);
        banner.click();

        assertTrue(blocks.isEmpty());
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        // Both the load and the click reached the app's listener, in that order.
        assertEquals(List.of("loaded cr-2", "clicked"), appEvents);
    }

    /** Loads and shows a full-screen ad, then plays its page in InMobi's activity. */
    private AdAdapter2 fullscreen(AdPlacementType type, InMobiInterstitial ad, String url) throws Exception {
        AdAdapter2 wrapper = AdWrapperFactory.createAd(type, new AdEventReporter(), ad, null, NetworkTestSupport.recordBlocks(blocks), null);
        ad.load("cr-3", creative(url), null);
        ad.show();
        InMobiAdActivity activity = Robolectric.buildActivity(InMobiAdActivity.class).setup().get();
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(activity.getWindow().getDecorView()), 3000, url);
        return wrapper;
    }

    @Test
    public void interstitialWithBlockedCreativeIsBlocked() throws Exception {
        // Here the app listener is given through the constructor rather than a setter.
        InMobiInterstitial ad = new InMobiInterstitial(app, 77L, appFullscreenListener());
        AdAdapter2 wrapper = fullscreen(AdPlacementType.INMOBI_INTERSTITIAL, ad, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof InMobiInterstitialAdapter);
        assertBlocked(ad, AdFormat.INTERSTITIAL, wrapper);
        assertEquals(List.of("loaded cr-3", "displayed"), appEvents);
    }

    @Test
    public void rewardedWithCleanCreativeIsVerified() throws Exception {
        InterstitialAdEventListener appListener = appFullscreenListener();
        InMobiInterstitial ad = new InMobiInterstitial(app, 78L, appListener);
        AdAdapter2 wrapper = fullscreen(AdPlacementType.INMOBI_REWARDED, ad, NetworkTestSupport.CLEAN_URL);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        // Dismissing after the verdict adds the "dismissed" callback the app must still receive.
        ad.dismiss();

        assertTrue(blocks.isEmpty());
        assertEquals(List.of("loaded cr-3", "displayed", "dismissed"), appEvents);
        wrapper.release();
        // Lookup uses the rewarded listener id, since a rewarded placement is also an
        // InMobiInterstitial.
        assertSame(appListener, AdObjectFinder.findAdObjectOrNull(AdObjectType.INMOBI_REWARDED_LISTENER, InterstitialAdEventListener.class, ad, 3));
    }

    @Test
    public void nativeVerdictFollowsTheLandingPage() throws Exception {
        InMobiNative blocked = new InMobiNative(app, 5L);
        // Both natives carry the same title and empty HTML and differ only in their landingPage
        // URL.
        blocked.load("cr-4", new JSONObject().put("title", "Ad").put("landingPage", NetworkTestSupport.BLOCKED_URL), "<html></html>");
        InMobiNative clean = new InMobiNative(app, 5L);
        clean.load("cr-5", new JSONObject().put("title", "Ad").put("landingPage", NetworkTestSupport.CLEAN_URL), "<html></html>");

        // The result is read straight after createAd with no page wait, so the native verdict is
        // settled when the wrapper is built.
        assertEquals(AdStateResult.BLOCKED, AdWrapperFactory.createAd(AdPlacementType.INMOBI_NATIVE, new AdEventReporter(), blocked, null, null, null).getAdResult().getAdStateResult());
        assertEquals(AdStateResult.VERIFIED, AdWrapperFactory.createAd(AdPlacementType.INMOBI_NATIVE, new AdEventReporter(), clean, null, null, null).getAdResult().getAdStateResult());
    }

    @Test
    public void mediatorsServingInMobiGetInMobisAdapters() throws Exception {
        InMobiBanner banner = new InMobiBanner(app, 1L);
        InMobiInterstitial ad = new InMobiInterstitial(app, 2L, null);
        AdEventReporter reporter = new AdEventReporter();
        // With MAX as mediator and InMobi's adapter class name, the resolver returns InMobi's own
        // banner, interstitial and rewarded adapters.
        assertTrue(AdSdkResolver.createBanner(AdSdk.MAX, false, MAX_ADAPTER, reporter, null, new AdRequestInfo(AdSdk.MAX, banner), banner, null) instanceof InMobiBannerAd);
        assertTrue(AdSdkResolver.createInterstitial(AdSdk.MAX, false, MAX_ADAPTER, reporter, null, new AdRequestInfo(AdSdk.MAX, ad), ad) instanceof InMobiInterstitialAdapter);
        assertTrue(AdSdkResolver.createRewarded(AdSdk.MAX, false, MAX_ADAPTER, reporter, null, new AdRequestInfo(AdSdk.MAX, ad), ad) instanceof InMobiRewardedAdapter);
    }

    @Test
    public void responseJsonAndCreativeIdAreReadFromTheAd() throws Exception {
        InMobiBanner banner = new InMobiBanner(app, 99L);
        banner.load("cr-6", "<html>ad</html>", null);
        // The handler is built from the banner adapter config, cast to BannerAdConfig, with the
        // banner JSON object id.
        InMobiAdHandler handler = new InMobiAdHandler((BannerAdConfig) AdapterManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.BANNER), AdSdk.INMOBI, AdFormat.BANNER, AdObjectType.INMOBI_BANNER_JSON);
        handler.parseResponse(new java.lang.ref.WeakReference<>(banner));
        assertEquals("<html>ad</html>", handler.getPubContent());
        assertEquals("cr-6", handler.getCreativeId());
        // The placement id is the banner's numeric 99L returned as the string "99".
        assertEquals("99", handler.getAsPlacementId());

        // The omsdk macros win over the top-level id, "#CREATIVE_ID" first, empty values skipped.
        JSONObject macros = new JSONObject().put("#CREATIVE_ID", "").put("$CREATIVE_ID", "42");
        // "#CREATIVE_ID" is empty and so skipped, leaving "$CREATIVE_ID" = "42" over the top-level
        // "top".
        handler.extractCreativeId(new JSONObject().put("omsdkInfo", new JSONObject().put("macros", macros)), "top");
        assertEquals("42", handler.getCreativeId());
        // With no omsdkInfo at all, the top-level id passed in is used.
        handler.extractCreativeId(new JSONObject(), "top");
        assertEquals("top", handler.getCreativeId());
    }
}
