/*
 * Drives AdColony interstitial, rewarded and banner ads end to end under Robolectric, with a
 * backend that NetworkTestSupport starts for each test. AdWrapperFactory.createAd wraps the app's
 * holder and listener, and the listener taken from wrapper.getAdObject() is the one the AdColony
 * request receives, so fills reach the app only through the wrapper. Each creative loads a script
 * from a blocked or a clean URL; block reports land in blocks and app callbacks in appEvents. Two
 * further tests build adapters through AdSdkResolver and read creative ids and banner session data
 * from an ad directly.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;
import com.mibefen.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AdColony ads wrapped from the L1 wrapper AdWrapperFactory builds, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdColonyIntegrationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * CopyOnWriteArrayList lets callbacks add to these lists from another thread while the test
     * reads them.
     */
    private final List<NetworkTestSupport.Blocked> blocks = new CopyOnWriteArrayList<>();
    private final List<String> appEvents = new CopyOnWriteArrayList<>();
    private final List<AdColonyInterstitial> filled = new CopyOnWriteArrayList<>();
    /**
     * The app's interstitial holder, shared by the full-screen tests and named as the blocked ad
     * in the interstitial test.
     */
    private final AdColonyInterstitialWrapper appAd = new AdColonyInterstitialWrapper();
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        // One md object serves both wv and obj, and the same section is registered for banner,
        // interstitial and rewarded, so each format reads identical settings.
        JSONObject md = new JSONObject().put("md", 5);
        JSONObject section = new JSONObject().put("wv", md).put("obj", md)
                .put("cid", new JSONObject().put("me", 1).put("keys", new JSONArray().put("info")).put("md", 5))
                .put("dpc", new JSONObject().put("initialDelayMS", 10).put("timeoutMS", 2000).put("delayMultiplayer", 2));
        for (String format : new String[]{"banner", "interstitial", "rewarded"}) {
            NetworkTestSupport.networkConfig("adcolony", format, section);
        }
    }

    @After
    public void tearDown() {
        NetworkTestSupport.stopBackend(server);
    }

    static String creative(String url) {
        // The page's only resource is a script from url, so loading the page fetches that url, and
        // BLOCKED_URL or CLEAN_URL decides the outcome.
        return "<html><body><script src=\"" + url + "\"></script></body></html>";
    }

    private AdColonyInterstitialListener appListener() {
        // Records each event and keeps each filled ad, so tests can show or close it.
        return new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                appEvents.add("filled");
                filled.add(ad);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                appEvents.add("opened");
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                appEvents.add("closed");
            }
        };
    }

    /** Requests, shows and plays a full-screen ad through the listener the SDK hands out. */
    private AdAdapter2 fullscreen(AdPlacementType type, String url) throws Exception {
        AdAdapter2 wrapper = AdWrapperFactory.createAd(type, new AdEventReporter(), appAd, appListener(), NetworkTestSupport.recordBlocks(blocks), null);
        // The app requests with the SDK's listener in place of its own.
        AdColony.requestInterstitial(app, "zone-1", "cr-1", creative(url), (AdColonyInterstitialListener) wrapper.getAdObject());
        // Relies on the fill having reached the app's listener by the time requestInterstitial
        // returns; with no fill, get(0) throws.
        filled.get(0).show();
        // Robolectric builds the activity the ad is shown in. Its decor view is then searched for
        // the WebView, and that WebView's load of url is awaited with a limit of 3000.
        AdColonyInterstitialActivity activity = Robolectric.buildActivity(AdColonyInterstitialActivity.class).setup().get();
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(activity.getWindow().getDecorView()), 3000, url);
        return wrapper;
    }

    private void assertBlocked(Object ad, AdFormat format, AdAdapter2 wrapper) {
        // Expects exactly one report, for the given ad and format, with at least one reason, and
        // the wrapper's state must agree.
        assertEquals(1, blocks.size());
        assertSame(ad, blocks.get(0).ad);
        assertEquals(format, blocks.get(0).format);
        assertTrue(blocks.get(0).reasons.length > 0);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
    }

    @Test
    public void interstitialWithBlockedCreativeIsBlocked() throws Exception {
        AdAdapter2 wrapper = fullscreen(AdPlacementType.ADCOLONY_INTERSTITIAL, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof AdColonyInterstitialAd);
        // The request names the wrapper the app added, as AdColony's ad only exists once filled.
        assertBlocked(appAd, AdFormat.INTERSTITIAL, wrapper);
        // The app still gets filled and opened through the wrapper, and no closed, since the ad is
        // never closed.
        assertEquals(List.of("filled", "opened"), appEvents);
    }

    @Test
    public void rewardedWithCleanCreativeIsVerified() throws Exception {
        AdAdapter2 wrapper = fullscreen(AdPlacementType.ADCOLONY_REWARDED, NetworkTestSupport.CLEAN_URL);
        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof AdColonyRewardedAdapter);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        // Closing after the verdict gives the app its closed event.
        filled.get(0).close();

        assertTrue(blocks.isEmpty());
        assertEquals(List.of("filled", "opened", "closed"), appEvents);
    }

    @Test
    public void bannerWithBlockedCreativeIsBlocked() throws Exception {
        FrameLayout container = new FrameLayout(app);
        List<AdColonyAdView> views = new CopyOnWriteArrayList<>();
        // Adding the view to the container is what lets webViewIn(container) find the ad's WebView
        // below.
        AdColonyAdViewListener appListener = new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                appEvents.add("filled");
                views.add(ad);
                container.addView(ad);
            }
        };
        // The wrapper holds the app's banner holder weakly: the app keeps it, as this test does.
        AdColonyBannerWrapper holder = new AdColonyBannerWrapper(container);
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.ADCOLONY_BANNER, new AdEventReporter(), holder, appListener, NetworkTestSupport.recordBlocks(blocks), null);

        AdColony.requestAdView(app, "zone-b", "cr-b", creative(NetworkTestSupport.BLOCKED_URL), (AdColonyAdViewListener) wrapper.getAdObject());
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(container), 3000, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof AdColonyBannerAd2);
        // Unlike the interstitial case, the blocked ad reported here is the filled AdColonyAdView,
        // not the holder.
        assertBlocked(views.get(0), AdFormat.BANNER, wrapper);
        assertEquals(List.of("filled"), appEvents);
        // Keeps holder strongly reachable until this point, because the wrapper holds it only
        // weakly.
        Reference.reachabilityFence(holder);
    }

    @Test
    public void mediatorsServingAdColonyGetAdColonysAdapters() throws Exception {
        AdColony.requestInterstitial(app, "zone-m", "cr-m", "<html></html>", appListener());
        AdColonyInterstitial ad = filled.get(0);
        AdEventReporter reporter = new AdEventReporter();
        // The request info names MAX while the SDK asked for is ADCOLONY; both the interstitial
        // and the rewarded resolver still return AdColony adapters for the filled ad.
        assertTrue(AdSdkResolver.createInterstitial(AdSdk.ADCOLONY, true, "zone-m", reporter, null, new AdRequestInfo(AdSdk.MAX, ad), ad) instanceof AdColonyInterstitialAd);
        assertTrue(AdSdkResolver.createRewarded(AdSdk.ADCOLONY, true, "zone-m", reporter, null, new AdRequestInfo(AdSdk.MAX, ad), ad) instanceof AdColonyRewardedAdapter);
    }

    @Test
    public void creativeIdAndBannerSessionAreReadFromTheAdsJson() throws Exception {
        AdColony.requestInterstitial(app, "zone-c", "cr-77", "<html></html>", appListener());
        // The resolver takes the ADCOLONY interstitial config from the adapter manager and pulls
        // the creative id given at request, cr-77, from the ad behind the weak reference.
        CreativeIdResolver resolver = new CreativeIdResolver(AdFormat.INTERSTITIAL, (AdNetworkConfig2) AdapterManager.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL), AdObjectType.ADCOLONY_INTERSTITIAL_CID);
        resolver.resolveCreativeId(new WeakReference<>(filled.get(0)));
        assertEquals("cr-77", resolver.getCreativeId());

        List<AdColonyAdView> views = new CopyOnWriteArrayList<>();
        AdColony.requestAdView(app, "zone-d", "cr-88", "<html></html>", new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                views.add(ad);
            }
        });
        AdColonyBannerData data = new AdColonyBannerData(AdSdk.ADCOLONY);
        data.loadFromReference(new WeakReference<>(views.get(0)));
        assertEquals("zone-d", data.getZoneId());
        assertEquals("cr-88", data.getRawCreativeId());
        // The session id joins zone and creative id with a colon: zone-d and cr-88 give
        // zone-d:cr-88.
        assertEquals("zone-d:cr-88", data.getAdSessionId());
    }
}
