/*
 * Drives Fyber banner, interstitial and rewarded ads through the L1 wrapper AdWrapperFactory
 * builds. The wrapper's ad object is registered as the FairBid listener, and a recording proxy
 * stands in as the app's own listener. Blocks are gathered by NetworkTestSupport.recordBlocks, and
 * each test checks the verdict, the inner adapter chosen and the callbacks the app still sees.
 * Further tests cover a VAST video spot and the adapters AdSdkResolver returns when a mediator
 * serves Fyber. A final test checks FyberAdSpotManager reading creative id, resource id and video
 * flag from a loaded spot. setUp clears the Inneractive spot registry and gives all three formats
 * the same config.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import com.fyber.fairbid.ads.banner.Banner;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.interstitial.Interstitial;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.Rewarded;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.mibefen.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.mibefen.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Fyber ads wrapped from the L1 wrapper AdWrapperFactory builds, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FyberIntegrationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists so callbacks can append while the test reads.
     */
    private final List<NetworkTestSupport.Blocked> blocks = new CopyOnWriteArrayList<>();
    private final List<String> appEvents = new CopyOnWriteArrayList<>();
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        // The Inneractive spot registry lives as long as the process, as the SDK's does.
        java.lang.reflect.Field spots = InneractiveAdSpotManager.class.getDeclaredField("spots");
        spots.setAccessible(true);
        ((Map<?, ?>) spots.get(InneractiveAdSpotManager.get())).clear();
        // Each key(...) entry names an extras key or a tag marker: "<html", "http", "<VAST" and
        // the HTML-escaped "&lt;VAST". Some entries extend the key object with ml and md values.
        JSONObject section = new JSONObject().put("wv", new JSONObject().put("md", 4))
                .put("unitType", key("unitType")).put("adType", key("adType")).put("cid", key("cid")).put("resId", key("resId"))
                .put("unitId", new JSONObject().put("md", 4)).put("fs", new JSONObject().put("md", 4))
                .put("tagHtml", key("<html").put("ml", 5)).put("tagHtmlView", key("http").put("ml", 4).put("md", 4))
                .put("tagVast", key("<VAST").put("ml", 5).put("md", 4)).put("tagVastEs", key("&lt;VAST").put("ml", 5).put("md", 4));
        // The same JSONObject instance is passed for all three formats.
        for (String format : new String[]{"banner", "interstitial", "rewarded"}) {
            NetworkTestSupport.networkConfig("fyber", format, section);
        }
    }

    @After
    public void tearDown() {
        NetworkTestSupport.stopBackend(server);
    }

    private static JSONObject key(String key) throws Exception {
        // Returns a fresh object with only "key" set, so callers can chain further put calls onto
        // it.
        return new JSONObject().put("key", key);
    }

    static String creative(String url) {
        return "<html><body><script src=\"" + url + "\"></script></body></html>";
    }

    static Map<String, String> extras(String cid, String adType, String unitType) {
        // For example extras("c-1", "4", "display") gives cid c-1, resId res-c-1, adType 4 and
        // unitType display. Map.of throws on a null argument.
        return Map.of("cid", cid, "resId", "res-" + cid, "adType", adType, "unitType", unitType);
    }

    /** An app listener of the given interface that records each callback's name. */
    private <T> T recorder(Class<T> type) {
        // Calls to methods declared on Object, such as equals, hashCode and toString, go to the
        // test instance, so the proxy behaves in collections and messages. Any other call appends
        // its method name and returns null, which only works for void or reference return types: a
        // null for a primitive return type throws NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            appEvents.add(method.getName());
            return null;
        }));
    }

    private WebView shownFullscreen() {
        // Building the Inneractive full-screen activity after show is what puts the creative's
        // WebView on screen; it is then found inside the activity's decor view.
        InneractiveFullscreenAdActivity activity = Robolectric.buildActivity(InneractiveFullscreenAdActivity.class).setup().get();
        return NetworkTestSupport.webViewIn(activity.getWindow().getDecorView());
    }

    private void assertBlocked(Object ad, AdFormat format, AdAdapter2 wrapper) {
        // Exactly one block is expected, for the very ad instance passed in, with the given format
        // and at least one reason, and the wrapper must report BLOCKED.
        assertEquals(1, blocks.size());
        assertSame(ad, blocks.get(0).ad);
        assertEquals(format, blocks.get(0).format);
        assertTrue(blocks.get(0).reasons.length > 0);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
    }

    @Test
    public void bannerWithBlockedCreativeIsBlocked() throws Exception {
        FrameLayout container = new FrameLayout(app);
        FyberBannerWrapper ad = new FyberBannerWrapper("spot-b1", container);
        // The wrapper gets the recording proxy as the app listener and the block recorder, so both
        // callbacks and verdicts can be checked.
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.FYBER_BANNER, new AdEventReporter(), ad, recorder(BannerListener.class), NetworkTestSupport.recordBlocks(blocks), null);
        // The app registers the SDK's listener with FairBid in place of its own.
        Banner.setBannerListener((BannerListener) wrapper.getAdObject());

        Banner.show(app, "spot-b1", container, extras("c-1", "4", "display"), creative(NetworkTestSupport.BLOCKED_URL));
        // Waits up to 3000 ms for the banner's WebView inside the container to load the blocked
        // URL.
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(container), 3000, NetworkTestSupport.BLOCKED_URL);

        // The L1 wrapper picked FyberBannerAd as its inner adapter for a banner placement.
        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof FyberBannerAd);
        assertBlocked(ad, AdFormat.BANNER, wrapper);
        // The app still receives the listener callbacks, in order, even though the ad ends
        // blocked.
        assertEquals(List.of("onRequestStart", "onLoad", "onShow"), appEvents);
    }

    @Test
    public void interstitialWithBlockedCreativeIsBlocked() throws Exception {
        FyberInterstitialAd ad = new FyberInterstitialAd("spot-i1");
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.FYBER_INTERSTITIAL, new AdEventReporter(), ad, recorder(InterstitialListener.class), NetworkTestSupport.recordBlocks(blocks), null);
        Interstitial.setInterstitialListener((InterstitialListener) wrapper.getAdObject());

        // The request carries display extras with adType "4" and an HTML creative; the video test
        // passes true here instead.
        Interstitial.request(app, "spot-i1", extras("c-2", "4", "display"), creative(NetworkTestSupport.BLOCKED_URL), false);
        Interstitial.show(app, "spot-i1");
        NetworkTestSupport.pageLoads(shownFullscreen(), 3000, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof FyberInterstitialAdapter);
        assertBlocked(ad, AdFormat.INTERSTITIAL, wrapper);
        assertEquals(List.of("onRequestStart", "onAvailable", "onShow"), appEvents);
    }

    @Test
    public void rewardedWithBlockedCreativeIsBlocked() throws Exception {
        FyberRewardedAd ad = new FyberRewardedAd("spot-r2");
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.FYBER_REWARDED_AD, new AdEventReporter(), ad, recorder(RewardedListener.class), NetworkTestSupport.recordBlocks(blocks), null);
        Rewarded.setRewardedListener((RewardedListener) wrapper.getAdObject());

        Rewarded.request(app, "spot-r2", extras("c-5", "4", "display"), creative(NetworkTestSupport.BLOCKED_URL), false);
        Rewarded.show(app, "spot-r2");
        NetworkTestSupport.pageLoads(shownFullscreen(), 3000, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof FyberRewardedAdapter2);
        assertBlocked(ad, AdFormat.REWARDED, wrapper);
        // The block also carries the spot id as the ad unit id.
        assertEquals("spot-r2", blocks.get(0).adUnitId);
    }

    @Test
    public void rewardedWithCleanCreativeIsVerified() throws Exception {
        FyberRewardedAd ad = new FyberRewardedAd("spot-r1");
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.FYBER_REWARDED_AD, new AdEventReporter(), ad, recorder(RewardedListener.class), NetworkTestSupport.recordBlocks(blocks), null);
        Rewarded.setRewardedListener((RewardedListener) wrapper.getAdObject());

        Rewarded.request(app, "spot-r1", extras("c-3", "4", "display"), creative(NetworkTestSupport.CLEAN_URL), false);
        Rewarded.show(app, "spot-r1");
        NetworkTestSupport.pageLoads(shownFullscreen(), 3000, NetworkTestSupport.CLEAN_URL);
        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof FyberRewardedAdapter2);
        // VERIFIED is checked right after the page loads, before the click and hide.
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        Rewarded.click("spot-r1");
        Rewarded.hide("spot-r1");

        assertTrue(blocks.isEmpty());
        // The app sees onCompletion between onClick and onHide even though the test only called
        // click and hide.
        assertEquals(List.of("onRequestStart", "onAvailable", "onShow", "onClick", "onCompletion", "onHide"), appEvents);
    }

    @Test
    public void rewardedVideoIsTrackedFromItsVastTag() throws Exception {
        FyberRewardedAd ad = new FyberRewardedAd("spot-v1");
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.FYBER_REWARDED_AD, new AdEventReporter(), ad, recorder(RewardedListener.class), NetworkTestSupport.recordBlocks(blocks), null);
        Rewarded.setRewardedListener((RewardedListener) wrapper.getAdObject());

        // A minimal VAST tag with one MediaFile URL, which the adapter is expected to extract.
        String vast = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile>"
                + "https://cdn.clean-ads.test/video.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        Rewarded.request(app, "spot-v1", extras("c-4", "8", "video"), vast, true);
        Rewarded.show(app, "spot-v1");
        // Shows the full-screen activity without waiting for a page load, since a video creative
        // has no page; NetworkTestSupport.run(1500) is called next.
        Robolectric.buildActivity(InneractiveFullscreenAdActivity.class).setup();
        NetworkTestSupport.run(1500);

        // A video spot (adType 8) goes to the VAST adapter, which reads the media URL from the tag.
        FyberRewardedAdapter3 adapter = (FyberRewardedAdapter3) ((AdWrapper2<?>) wrapper).adapter;
        // The media URL read from the VAST tag is stored as the ad info's extra data.
        assertEquals("https://cdn.clean-ads.test/video.mp4", adapter.adInfo.getExtraData());
        assertTrue(blocks.isEmpty());
    }

    @Test
    public void mediatorsServingFyberGetFybersAdapters() throws Exception {
        FrameLayout container = new FrameLayout(app);
        // The request info names MAX as the mediator, while AdSdk.FYBER is passed as the network
        // that served the ad.
        AdRequestInfo info = new AdRequestInfo(AdSdk.MAX, container, "spot-m1");
        assertTrue(AdSdkResolver.createBannerForSdk(new AdEventReporter(), null, null, info, container, container, AdSdk.FYBER) instanceof FyberBannerAd);
        // A mediated rewarded ad served by Fyber gets the same FyberRewardedAdapter2 that a direct
        // Fyber rewarded placement gets.
        assertTrue(AdSdkResolver.createRewarded(AdSdk.FYBER, true, "spot-m1", new AdEventReporter(), null, new AdRequestInfo(AdSdk.MAX, container, "spot-m1"), container) instanceof FyberRewardedAdapter2);
    }

    @Test
    public void spotExtrasGiveCreativeIdTypeAndVideoUrl() throws Exception {
        InneractiveAdSpot spot = new InneractiveAdSpot("spot-x1");
        String vast = "<VAST version=\"3.0\"><MediaFile>https://cdn.clean-ads.test/v.mp4</MediaFile></VAST>";
        // The spot is loaded with video extras (cid c-9, adType 8) and a VAST tag.
        spot.load(app, extras("c-9", "8", "video"), vast, true, false);
        // The manager takes the banner adapter config from AdapterManager, cast to
        // FyberInterstitialSpot, plus the banner set of AdObjectType ids for reflection lookups.
        FyberAdSpotManager manager = new FyberAdSpotManager((FyberInterstitialSpot) AdapterManager.getInstance().getAdapter(AdSdk.FYBER, AdFormat.BANNER),
                AdSdk.FYBER, AdFormat.BANNER, "spot-x1", new FyberReflectionIds(AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER, AdObjectType.FYBER_BANNER_CID,
                AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER, AdObjectType.FYBER_BANNER_FULL_SCREEN_UNIT_CONTROLLER, AdObjectType.FYBER_BANNER_INNER_ACTIVE_AD_SPOT,
                AdObjectType.FYBER_BANNER_VAST_TAG, AdObjectType.FYBER_BANNER_VAST_ESCAPED_TAG, AdObjectType.FYBER_BANNER_HTML_VIEW_TAG));
        // The weak reference holds nothing, yet getSpot afterwards returns the spot loaded as
        // "spot-x1".
        manager.findAdSpot(new java.lang.ref.WeakReference<>(null));

        assertSame(spot, manager.getSpot());
        // The creative id comes from the cid extra, and the resource id from resId, which extras
        // derives as "res-" + cid.
        assertEquals("c-9", manager.getCreativeId());
        assertEquals("res-c-9", manager.getResourceId());
        assertTrue(manager.isVideoAd());
        // reset clears the video flag that the VAST spot set.
        manager.reset();
        assertFalse(manager.isVideoAd());
    }
}
