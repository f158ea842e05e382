/*
 * Checks Chartboost served through a mediator. AdSdkResolver gets a request whose SDK is AdMob but
 * is told the served network is Chartboost, and it picks an adapter from the ad's content. The
 * served ad is an object holding Chartboost's response: a landing link plus webview elements that
 * map placeholders such as {% crid %} to values. Tests cover adapter choice, blocking by video
 * domain, creative ids and parsed fields, and an IronSource banner running Chartboost through the
 * page-script helpers.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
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
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/** Chartboost has no placement type of its own: it runs when a mediator serves it, through AdSdkResolver. */
@RunWith(RobolectricTestRunner.class)
public class ChartboostIntegrationTest {

    private BackendStandIn server;
    private final List<NetworkTestSupport.Blocked> blocked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        // Interstitial and rewarded share one config, whose data section lists webview as the key
        // to read.
        String fullScreen = "{\"wv\":{\"md\":5,\"jsonMD\":5},\"data\":{\"me\":1,\"keys\":[\"webview\"],\"md\":3}}";
        NetworkTestSupport.networkConfig("chartboost", "interstitial", new JSONObject(fullScreen));
        NetworkTestSupport.networkConfig("chartboost", "rewarded", new JSONObject(fullScreen));
        NetworkTestSupport.networkConfig("chartboost", "banner", new JSONObject("{\"wv\":{\"md\":5}}"));
    }

    @After
    public void tearDown() {
        // Guarded because setUp can fail before server is assigned.
        if (server != null) NetworkTestSupport.stopBackend(server);
    }

    /** A mediator's ad object holding Chartboost's ad response. */
    private static Object servedAd(String... paramsAndValues) throws Exception {
        // Every response carries crid and impression_id. Extra arguments are appended as
        // param/value pairs, so an odd count throws ArrayIndexOutOfBoundsException on the missing
        // value.
        JSONArray elements = new JSONArray()
                .put(new JSONObject().put("param", "{% crid %}").put("value", "cb-cr-1"))
                .put(new JSONObject().put("param", "{% impression_id %}").put("value", "cb-imp-1"));
        for (int i = 0; i < paramsAndValues.length; i += 2) {
            elements.put(new JSONObject().put("param", paramsAndValues[i]).put("value", paramsAndValues[i + 1]));
        }
        JSONObject response = new JSONObject().put("link", "https://landing.clean-ads.test/app").put("webview", new JSONObject().put("elements", elements));
        // The anonymous object has a single field, adResponse, which holds the response.
        return new Object() {
            final JSONObject adResponse = response;
        };
    }

    private AdAdapter interstitialFor(Object ad) {
        // The request names AdMob, while the last argument names Chartboost as the network that
        // served the ad.
        return AdSdkResolver.createInterstitialForSdk(new AdEventReporter(), NetworkTestSupport.recordBlocks(blocked), null, new AdRequestInfo(AdSdk.ADMOB, ad, "admob-unit"), ad, AdSdk.CHARTBOOST);
    }

    private AdAdapter rewardedFor(Object ad) {
        return AdSdkResolver.createRewardedForSdk(new AdEventReporter(), NetworkTestSupport.recordBlocks(blocked), null, new AdRequestInfo(AdSdk.ADMOB, ad, "admob-unit"), ad, AdSdk.CHARTBOOST);
    }

    @Test
    public void theResolverPicksTheChartboostAdapterForTheAdsContent() throws Exception {
        String vast = "<?xml version=\"1.0\"?><VAST version=\"3.0\"></VAST>";
        // The {% adm %} or {% video_link %} element decides the adapter: VAST markup, a video link
        // and HTML each get their own interstitial adapter. The rewarded lines below split the
        // same way.
        assertTrue(interstitialFor(servedAd("{% adm %}", vast)) instanceof ChartboostInterstitialWrapper);
        assertTrue(interstitialFor(servedAd("{% video_link %}", "https://cdn.clean-ads.test/v.mp4")) instanceof ChartboostInterstitialAd);
        assertTrue(interstitialFor(servedAd("{% adm %}", "<html></html>")) instanceof ChartboostStaticAdapter);

        assertTrue(rewardedFor(servedAd("{% adm %}", vast)) instanceof ChartboostRewardedVideoAdapter);
        assertTrue(rewardedFor(servedAd("{% video_link %}", "https://cdn.clean-ads.test/v.mp4")) instanceof ChartboostRewardedAdapter);
        assertTrue(rewardedFor(servedAd("{% adm %}", "<html></html>")) instanceof ChartboostRewardedAdapter2);
    }

    @Test
    public void videoInterstitialLinkingABlockedDomainIsBlockedAndACleanOneVerified() throws Exception {
        // The test expects only the ad linking ad-blocked.example to be reported; the clean domain
        // leaves the count at 1.
        Object bad = servedAd("{% video_link %}", "https://ad-blocked.example/v.mp4");
        AdAdapter adapter = interstitialFor(bad);
        adapter.onAdLoaded(bad);
        // Checking runs asynchronously, so 500 ms of work is let run before the result is read.
        NetworkTestSupport.run(500);
        assertEquals(1, blocked.size());
        assertSame(bad, blocked.get(0).ad);
        assertEquals(AdFormat.INTERSTITIAL, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, adapter.getStateResult());

        Object clean = servedAd("{% video_link %}", "https://cdn.clean-ads.test/v.mp4");
        AdAdapter cleanAdapter = interstitialFor(clean);
        cleanAdapter.onAdLoaded(clean);
        NetworkTestSupport.run(500);
        assertEquals(1, blocked.size());
        assertEquals(AdStateResult.VERIFIED, cleanAdapter.getStateResult());
    }

    @Test
    public void adContentGivesCreativeIdsAndTheVideoResult() throws Exception {
        Object ad = servedAd("{% video_link %}", "https://cdn.clean-ads.test/v.mp4", "{% app_name %}", "Game");
        AdContentParser parser = new AdContentParser((AdUrlConfigHolder) AdapterManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL),
                AdSdk.ADMOB, AdFormat.INTERSTITIAL, AdObjectType.CHARTBOOST_INTERSTITIAL_JSON);
        parser.parseAd(new java.lang.ref.WeakReference<>(ad));
        ChartboostAdWrapper data = new ChartboostAdWrapper(ad, new AdRequestInfo(AdSdk.ADMOB, ad, "admob-unit"), AdListener2.INTERSTITIAL_AD_JSON, parser);
        // getCreativeId returns the impression_id value and getCreativeIdFor(null) returns the
        // crid value.
        assertEquals("cb-imp-1", data.getCreativeId());
        assertEquals("cb-cr-1", data.getCreativeIdFor(null));
        JSONObject result = (JSONObject) parser.getAd();
        // The {% app_name %} element and the response's link come back as appName and landingPage.
        assertEquals("Game", result.getString("appName"));
        assertEquals("https://landing.clean-ads.test/app", result.getString("landingPage"));
    }

    @Test
    public void bannerServedThroughIronSourceIsWatchedAndBlocked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IronSourceBannerLayout layout = new IronSourceBannerLayout(activity, "DefaultBanner");
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.IRONSOURCE_BANNER, new AdEventReporter(), layout, null, NetworkTestSupport.recordBlocks(blocked), null);
        // The network name "Chartboost" passed with the load makes the IronSource wrapper use the
        // Chartboost banner handler.
        layout.loadAd("<html><script src=\"" + NetworkTestSupport.BLOCKED_URL + "\"></script></html>", "{}", "Chartboost");
        assertTrue(wrapper instanceof IronSourceBannerAd);
        assertTrue(((IronSourceBannerAd) wrapper).adapter instanceof ChartboostBannerHandler);
        // The page scripts are answered for 3 s as a page that loaded the blocked URL, and then
        // the test waits up to 10 s for the block callback.
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(layout), 3000, NetworkTestSupport.BLOCKED_URL);
        NetworkTestSupport.runUntil(() -> !blocked.isEmpty(), 10000);

        assertEquals(1, blocked.size());
        assertSame(layout, blocked.get(0).ad);
        assertEquals(AdFormat.BANNER, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        wrapper.release();
    }
}
