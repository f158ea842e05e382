package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.unity.interstitial.UnityInterstitialAd;
import com.mibefen.sdk.engine.mediators.unity.rewarded.UnityRewardedAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.Reference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/** Unity Ads: each format started at its L1 wrapper, with the block list from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnsweringWebViewShadow.class)
public class UnityIntegrationTest {

    private BackendStandIn server;
    /**
     * Every onAdBlocked call made by the wrappers, in arrival order.
     */
    private final List<NetworkTestSupport.Blocked> blocked = new CopyOnWriteArrayList<>();
    /**
     * The app's Unity callbacks as short strings, used to show that the wrapper still passes them
     * through.
     */
    private final List<String> appEvents = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        MaxIntegrationTest.forgetFieldPaths();
        // One section holding the wv, urls and cid keys, with a regex for values of the form
        // "cid=..."; the same object is written for all three formats.
        JSONObject section = new JSONObject("{\"wv\":{\"md\":3},\"urls\":{\"md\":3},\"cid\":{\"key\":\"cid=\",\"ml\":64,\"md\":3,\"reg\":\"cid=[a-z0-9-]+\"}}");
        // Each networkConfig call also clears AdapterManager.instance, so the wrappers created in
        // the tests are built from this config.
        NetworkTestSupport.networkConfig("unity", "banner", section);
        NetworkTestSupport.networkConfig("unity", "interstitial", section);
        NetworkTestSupport.networkConfig("unity", "rewarded", section);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityAds is initialised with the activity before the app listener is added.
        UnityAds.initialize(activity);
        UnityAds.addListener(appListener);
    }

    @After
    public void tearDown() {
        UnityAds.removeListener(appListener);
        NetworkTestSupport.stopBackend(server);
    }

    /**
     * Minimal HTML whose single resource is the given script, e.g. creative(CLEAN_URL) yields one
     * script tag with that src.
     */
    private static String creative(String url) {
        return "<html><script src=\"" + url + "\"></script></html>";
    }

    /**
     * Records Unity's global callbacks; placement events carry their id, e.g. "ready video", and
     * any error is recorded only as "error".
     */
    private final IUnityAdsListener appListener = new IUnityAdsListener() {
        public void onUnityAdsReady(String placementId) { appEvents.add("ready " + placementId); }
        public void onUnityAdsStart(String placementId) { appEvents.add("start " + placementId); }
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) { appEvents.add("finish " + placementId); }
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) { appEvents.add("error"); }
    };

    /**
     * The app's banner listener; createAd replaces it on the view with its own listener, and
     * release puts it back.
     */
    private final BannerView.IListener bannerListener = new BannerView.IListener() {
        public void onBannerLoaded(BannerView view) { appEvents.add("loaded"); }
        public void onBannerClick(BannerView view) { appEvents.add("clicked"); }
        public void onBannerFailedToLoad(BannerView view, BannerErrorInfo errorInfo) { appEvents.add("failed"); }
        public void onBannerLeftApplication(BannerView view) { appEvents.add("left"); }
    };

    /**
     * The app's listener is set before the wrapper is created, because the wrapper takes over
     * whatever listener the view already has. The view then loads, the page is answered for about
     * 3 s, and a click follows, so a clean banner reports both "loaded" and "clicked".
     */
    private AdAdapter2 loadBanner(BannerView view, String url) throws Exception {
        view.setListener(bannerListener);
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.UNITY_BANNER, new AdEventReporter(), view, null, NetworkTestSupport.recordBlocks(blocked), null);
        view.load(creative(url));
        AnsweringWebViewShadow.pageLoads(3000, url);
        view.click();
        return wrapper;
    }

    @Test
    public void bannerWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        BannerView view = new BannerView(activity, "banner-1");
        AdAdapter2 wrapper = loadBanner(view, NetworkTestSupport.BLOCKED_URL);

        // Exactly one block is recorded. It carries the app's own view, its placement id as the ad
        // unit, and the banner format.
        assertEquals(1, blocked.size());
        assertSame(view, blocked.get(0).ad);
        assertEquals("banner-1", blocked.get(0).adUnitId);
        assertEquals(AdFormat.BANNER, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
    }

    @Test
    public void cleanBannerPassesTheAppsCallbacksAndIsVerified() throws Exception {
        AdAdapter2 wrapper = loadBanner(new BannerView(activity, "banner-1"), NetworkTestSupport.CLEAN_URL);

        assertTrue(blocked.isEmpty());
        // Nothing is blocked, and the app receives its two banner callbacks unchanged and in
        // order.
        assertEquals(List.of("loaded", "clicked"), appEvents);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
    }

    @Test
    public void bannerListenerIsSwappedAndRestoredOnRelease() throws Exception {
        BannerView view = new BannerView(activity, "banner-1");
        view.setListener(bannerListener);
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.UNITY_BANNER, new AdEventReporter(), view, null, null, null);
        // After createAd, the view holds a different listener from the app's.
        assertNotSame(bannerListener, view.getListener());

        // Releasing the wrapper hands the app's original listener back to the view.
        wrapper.release();
        assertSame(bannerListener, view.getListener());
    }

    /** Loads, shows and closes a placement; the web engine of Unity's web app loads url. */
    private void play(String placementId, String url) throws Exception {
        // run(200) lets the load settle before show. The page is answered while the ad is on
        // screen, between show and close.
        UnityAds.load(placementId, creative(url));
        NetworkTestSupport.run(200);
        UnityAds.show(activity, placementId);
        AnsweringWebViewShadow.pageLoads(3000, url);
        UnityAds.close(placementId);
    }

    @Test
    public void interstitialWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        UnityInterstitialAd ad = new UnityInterstitialAd("video");
        // The wrapper gets the app's interstitial object, which the block verdict must name,
        // together with the placement "video".
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.UNITY_INTERSTITIAL, new AdEventReporter(), ad, null, NetworkTestSupport.recordBlocks(blocked), null);
        play("video", NetworkTestSupport.BLOCKED_URL);

        assertEquals(1, blocked.size());
        assertSame(ad, blocked.get(0).ad);
        assertEquals("video", blocked.get(0).adUnitId);
        assertEquals(AdFormat.INTERSTITIAL, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        wrapper.release();
    }

    @Test
    public void cleanInterstitialPassesTheAppsCallbacksAndIsVerified() throws Exception {
        // The wrapper holds the app's ad weakly: the app keeps it, as this test does.
        UnityInterstitialAd ad = new UnityInterstitialAd("video");
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.UNITY_INTERSTITIAL, new AdEventReporter(), ad, null, NetworkTestSupport.recordBlocks(blocked), null);
        play("video", NetworkTestSupport.CLEAN_URL);

        assertTrue(blocked.isEmpty());
        // The app sees ready, start and finish for its placement and no error.
        assertEquals(List.of("ready video", "start video", "finish video"), appEvents);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        wrapper.release();
        // reachabilityFence keeps ad strongly reachable up to this point, so a collection during
        // the test cannot clear the wrapper's reference to it.
        Reference.reachabilityFence(ad);
    }

    @Test
    public void rewardedWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        UnityRewardedAd ad = new UnityRewardedAd("rewardedVideo");
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.UNITY_REWARDED_AD, new AdEventReporter(), ad, null, NetworkTestSupport.recordBlocks(blocked), null);
        play("rewardedVideo", NetworkTestSupport.BLOCKED_URL);

        assertEquals(1, blocked.size());
        assertSame(ad, blocked.get(0).ad);
        assertEquals("rewardedVideo", blocked.get(0).adUnitId);
        assertEquals(AdFormat.REWARDED, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        wrapper.release();
    }

    @Test
    public void cleanRewardedIsVerifiedAndOtherPlacementsAreIgnored() throws Exception {
        UnityRewardedAd ad = new UnityRewardedAd("rewardedVideo");
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.UNITY_REWARDED_AD, new AdEventReporter(), ad, null, NetworkTestSupport.recordBlocks(blocked), null);
        // A blocked creative loaded for another placement leaves this wrapper's state at UNKNOWN.
        UnityAds.load("otherPlacement", creative(NetworkTestSupport.BLOCKED_URL));
        assertEquals(AdStateResult.UNKNOWN, wrapper.getStateResult());
        play("rewardedVideo", NetworkTestSupport.CLEAN_URL);

        assertTrue(blocked.isEmpty());
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        wrapper.release();
        Reference.reachabilityFence(ad);
    }
}
