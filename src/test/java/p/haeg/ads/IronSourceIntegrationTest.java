/*
 * Drives IronSource banners, rewarded videos and interstitials through AdWrapperFactory wrappers,
 * with a local backend started by NetworkTestSupport. A creative whose page requests BLOCKED_URL
 * must be reported through the recordBlocks callback and end BLOCKED. One that requests CLEAN_URL
 * must end VERIFIED and pass the app's own listener events through. setUp starts the backend,
 * installs the banner network config and builds a host activity. Each test wraps an ad, loads or
 * shows a creative, waits for the page and then reads the shared blocked and appEvents lists.
 * Full-screen tests bring up IronSource's ControllerActivity from the intent it started, and
 * tearDown destroys those screens, releases tracked wrappers and stops the backend.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.sdk.controller.ControllerActivity;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.mibefen.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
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

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/** IronSource: each format started at its L1 wrapper, with the block list from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IronSourceIntegrationTest {

    /**
     * Started in setUp and stopped in tearDown. tearDown skips the stop while it is still null, as
     * when startBackend threw.
     */
    private BackendStandIn server;
    /**
     * Controllers of the ControllerActivity screens built by showFullScreen, kept so tearDown can
     * pause, stop and destroy each one.
     */
    private final List<org.robolectric.android.controller.ActivityController<?>> screens = new CopyOnWriteArrayList<>();
    /**
     * Every block reported by any wrapper in the test, in arrival order. As a CopyOnWriteArrayList
     * it can be added to while a runUntil condition reads it, without a
     * ConcurrentModificationException.
     */
    private final List<NetworkTestSupport.Blocked> blocked = new CopyOnWriteArrayList<>();
    /**
     * Callback names in the order they reached the app's listeners. Tests compare it with exact
     * lists such as [loaded, clicked], so an extra or a missing callback fails them.
     */
    private final List<String> appEvents = new CopyOnWriteArrayList<>();
    private Activity activity;
    /**
     * The host's controller is kept because showFullScreen destroys the host before a full-screen
     * ad starts.
     */
    private org.robolectric.android.controller.ActivityController<Activity> host;
    /**
     * Wrappers made through track; tearDown releases each one, which for banners puts the app
     * listener back.
     */
    private final List<AdAdapter2> wrappers = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        // Banner settings are installed once per test here; rewarded tests that need their own
        // settings call networkConfig again.
        NetworkTestSupport.networkConfig("ironsource", "banner", new JSONObject("{\"wv\":{\"md\":5},\"raw\":{\"key\":\"\\\"placementName\\\":\\\"%s\\\"\"}}"));
        // setup() takes the activity through create, start, resume and visible. Banner layouts are
        // built on this live activity.
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
    }

    @After
    public void tearDown() {
        // Full-screen ads' activities leave the screen, so the next test's ad is the current activity.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // A wrapper that a test already released, as in
        // bannerListenerIsSwappedAndRestoredOnRelease, is released a second time here.
        for (AdAdapter2 wrapper : wrappers) wrapper.release();
        if (server != null) NetworkTestSupport.stopBackend(server);
    }

    /** The ad server's answer for a banner: the bid is URL-encoded JSON in adMarkup. */
    private static String serverResponse(String placement, String bid) throws Exception {
        // Worked example: bid {"crid":"cr-8"} becomes {"seatbid":{"bid":[{"crid":"cr-8"}]}}.
        // seatbid is an object holding a one-element bid array, and the bid text must be valid
        // JSON or the JSONObject constructor throws.
        String markup = new JSONObject().put("seatbid", new JSONObject().put("bid", new org.json.JSONArray().put(new JSONObject(bid)))).toString();
        // URLEncoder uses form encoding, so the braces and quotes of the markup become %7B and %22
        // inside adMarkup, beside the plain placementName.
        return new JSONObject().put("placementName", placement).put("adMarkup", URLEncoder.encode(markup, "utf-8")).toString();
    }

    /**
     * The app's own banner listener. Each callback appends one word, so a test can see exactly
     * which callbacks the wrapper forwarded.
     */
    private final BannerListener appListener = new BannerListener() {
        public void onBannerAdLoaded() { appEvents.add("loaded"); }
        public void onBannerAdLoadFailed(IronSourceError error) { appEvents.add("failed"); }
        public void onBannerAdClicked() { appEvents.add("clicked"); }
        public void onBannerAdScreenPresented() { appEvents.add("presented"); }
        public void onBannerAdScreenDismissed() { appEvents.add("dismissed"); }
        public void onBannerAdLeftApplication() { appEvents.add("left"); }
    };

    /**
     * The app listener is set on the layout before the wrapper exists. The wrapper then replaces
     * it with its own listener and restores it on release, as
     * bannerListenerIsSwappedAndRestoredOnRelease shows.
     */
    private AdAdapter2 wrapBanner(IronSourceBannerLayout layout) throws Exception {
        layout.setBannerListener(appListener);
        // The block callback appends to blocked. The app-listener argument is null because the
        // banner's listener already sits on the layout.
        return track(AdWrapperFactory.createAd(AdPlacementType.IRONSOURCE_BANNER, new AdEventReporter(), layout, null, NetworkTestSupport.recordBlocks(blocked), null));
    }

    /**
     * Registers the wrapper for release in tearDown and returns the same object, so the call can
     * wrap AdWrapperFactory.createAd inline.
     */
    private AdAdapter2 track(AdAdapter2 wrapper) {
        wrappers.add(wrapper);
        return wrapper;
    }

    @Test
    public void bannerWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        IronSourceBannerLayout layout = new IronSourceBannerLayout(activity, "DefaultBanner");
        AdAdapter2 wrapper = wrapBanner(layout);
        // The script tag makes the banner's page request BLOCKED_URL, and the server answer
        // carries creativeId cr-7 for DefaultBanner.
        layout.loadAd("<html><script src=\"" + NetworkTestSupport.BLOCKED_URL + "\"></script></html>", serverResponse("DefaultBanner", "{\"creativeId\":\"cr-7\"}"), "ironSource");
        // Waits, with a limit of 3000, until the WebView found inside the layout has loaded
        // BLOCKED_URL.
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(layout), 3000, NetworkTestSupport.BLOCKED_URL);
        // The block report may arrive after the page load returns, so the test polls the list
        // until it is non-empty, giving up at 10000.
        NetworkTestSupport.runUntil(() -> !blocked.isEmpty(), 10000);

        // Exactly one report: the single blocked page must not be counted twice.
        assertEquals(1, blocked.size());
        assertSame(layout, blocked.get(0).ad);
        assertEquals("DefaultBanner", blocked.get(0).adUnitId);
        assertEquals(AdFormat.BANNER, blocked.get(0).format);
        assertTrue(blocked.get(0).reasons.length > 0);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        // The loaded callback still reached the app for the blocked banner, and no other callback
        // was triggered.
        assertEquals(List.of("loaded"), appEvents);
    }

    @Test
    public void cleanBannerPassesTheAppsCallbacksAndIsVerified() throws Exception {
        IronSourceBannerLayout layout = new IronSourceBannerLayout(activity, "DefaultBanner");
        AdAdapter2 wrapper = wrapBanner(layout);
        layout.loadAd("<html><script src=\"" + NetworkTestSupport.CLEAN_URL + "\"></script></html>", serverResponse("DefaultBanner", "{\"crid\":\"cr-8\"}"), "ironSource");
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(layout), 3000, NetworkTestSupport.CLEAN_URL);
        // The click comes after the clean page has loaded, so clicked must follow loaded in
        // appEvents.
        layout.click();

        assertTrue(blocked.isEmpty());
        assertEquals(List.of("loaded", "clicked"), appEvents);
        // Unlike the blocked case, the test does not poll before reading the state; VERIFIED is
        // already set once pageLoads returns.
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
    }

    @Test
    public void bannerListenerIsSwappedAndRestoredOnRelease() throws Exception {
        IronSourceBannerLayout layout = new IronSourceBannerLayout(activity, "DefaultBanner");
        AdAdapter2 wrapper = wrapBanner(layout);
        // While wrapped, the layout holds the wrapper's listener, not the app's.
        assertNotSame(appListener, layout.getBannerListener());

        wrapper.release();
        // release puts the very same appListener object back on the layout.
        assertSame(appListener, layout.getBannerListener());
    }

    @Test
    public void bannerCreativeIdComesFromTheFirstBidOfTheMarkup() throws Exception {
        IronSourceBannerLayout layout = new IronSourceBannerLayout(activity, "DefaultBanner");
        // This bid carries both creativeId and crid, and cr-7 is expected, so creativeId takes
        // precedence when both are present.
        layout.loadAd("<html></html>", serverResponse("DefaultBanner", "{\"creativeId\":\"cr-7\",\"crid\":\"other\"}"), "ironSource");
        // The IronSource banner config comes from AdapterManager's registry, cast to AdPlacement
        // for the session constructor.
        AdPlacement config = (AdPlacement) AdapterManager.getInstance().getAdapter(com.mibefen.sdk.engine.AdSdk.IRONSOURCE, AdFormat.BANNER);
        IronSourceBanner session = new IronSourceBanner(config, com.mibefen.sdk.engine.AdSdk.IRONSOURCE, AdFormat.BANNER, "DefaultBanner");
        // parseBid reads the markup from the layout through a WeakReference. The local variable
        // keeps the layout strongly reachable for the whole test.
        session.parseBid(new java.lang.ref.WeakReference<>(layout));
        assertEquals("cr-7", session.getCreativeId());

        // The second answer has only crid, so cr-9 shows crid is used when creativeId is absent.
        // reset runs before the second parse.
        layout.loadAd("<html></html>", serverResponse("DefaultBanner", "{\"crid\":\"cr-9\"}"), "ironSource");
        session.reset();
        session.parseBid(new java.lang.ref.WeakReference<>(layout));
        assertEquals("cr-9", session.getCreativeId());
    }

    /**
     * The app's rewarded listener is given to the wrapper factory rather than to IronSource.
     * IronSource gets the wrapper's listener, which forwards to this one.
     */
    private final RewardedVideoListener appRewardedListener = new RewardedVideoListener() {
        public void onRewardedVideoAdOpened() { appEvents.add("opened"); }
        public void onRewardedVideoAdClosed() { appEvents.add("closed"); }
        public void onRewardedVideoAvailabilityChanged(boolean available) { appEvents.add("available"); }
        public void onRewardedVideoAdStarted() { appEvents.add("started"); }
        public void onRewardedVideoAdEnded() { appEvents.add("ended"); }
        public void onRewardedVideoAdRewarded(Placement placement) { appEvents.add("rewarded"); }
        public void onRewardedVideoAdShowFailed(IronSourceError error) { appEvents.add("failed"); }
        public void onRewardedVideoAdClicked(Placement placement) { appEvents.add("clicked"); }
    };

    /**
     * The app's interstitial listener, wired in the same way as the rewarded one: it is passed to
     * the factory, and IronSource is given the wrapper's listener.
     */
    private final InterstitialListener appInterstitialListener = new InterstitialListener() {
        public void onInterstitialAdReady() { appEvents.add("ready"); }
        public void onInterstitialAdLoadFailed(IronSourceError error) { appEvents.add("failed"); }
        public void onInterstitialAdOpened() { appEvents.add("opened"); }
        public void onInterstitialAdClosed() { appEvents.add("closed"); }
        public void onInterstitialAdShowSucceeded() { appEvents.add("shown"); }
        public void onInterstitialAdShowFailed(IronSourceError error) { appEvents.add("showFailed"); }
        public void onInterstitialAdClicked() { appEvents.add("clicked"); }
    };

    /** The activity IronSource started for a full-screen ad, brought on screen. */
    private ControllerActivity showFullScreen(String url, boolean rewarded) throws Exception {
        // The host is destroyed first so that the ControllerActivity built below is the current
        // activity.
        host.pause().stop().destroy();
        String html = "<html><script src=\"" + url + "\"></script></html>";
        String response = serverResponse("DefaultPlacement", "{\"crid\":\"cr-5\"}");
        // Both calls take the application context, the creative html and the encoded server
        // answer, and differ only in format.
        if (rewarded) IronSource.showRewardedVideo(RuntimeEnvironment.getApplication(), html, response, "ironSource");
        else IronSource.showInterstitial(RuntimeEnvironment.getApplication(), html, response, "ironSource");
        // Robolectric does not launch activities by itself. getNextStartedActivity takes the
        // intent IronSource queued, so each showFullScreen call consumes one started activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Built from the started intent so the activity gets IronSource's extras; the controller
        // is recorded for tearDown to destroy.
        org.robolectric.android.controller.ActivityController<ControllerActivity> screen = Robolectric.buildActivity(ControllerActivity.class, started).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void rewardedVideoWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        // This test installs its own rewarded settings before the wrapper is created; the clean
        // rewarded test installs none.
        NetworkTestSupport.networkConfig("ironsource", "rewarded", new JSONObject("{\"wv\":{\"md\":5,\"jsonMD\":5},\"raw\":{\"key\":\"\\\"placementName\\\"\",\"md\":5}}"));
        IronsourceRewardedAd ad = new IronsourceRewardedAd("DefaultPlacement");
        // getAdObject returns the listener IronSource must call; it forwards to
        // appRewardedListener.
        AdAdapter2 wrapper = track(AdWrapperFactory.createAd(AdPlacementType.IRONSOURCE_REWARDED, new AdEventReporter(), ad, appRewardedListener, NetworkTestSupport.recordBlocks(blocked), null));
        // IronSource holds one rewarded listener for the whole process, so the wrapper's listener
        // is installed before the ad is shown.
        IronSource.setRewardedVideoListener((RewardedVideoListener) wrapper.getAdObject());

        ControllerActivity shown = showFullScreen(NetworkTestSupport.BLOCKED_URL, true);
        // The ad's WebView is searched for in the ControllerActivity's decor view, not in the
        // destroyed host.
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(shown.getWindow().getDecorView()), 3000, NetworkTestSupport.BLOCKED_URL);
        NetworkTestSupport.runUntil(() -> !blocked.isEmpty(), 10000);

        assertEquals(1, blocked.size());
        assertSame(ad, blocked.get(0).ad);
        assertEquals("DefaultPlacement", blocked.get(0).adUnitId);
        assertEquals(AdFormat.REWARDED, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        // Only opened reaches the app. The blocked rewarded video is not closed, unlike the
        // blocked interstitial, which also sends closed.
        assertEquals(List.of("opened"), appEvents);
    }

    @Test
    public void cleanRewardedVideoPassesTheAppsCallbacksAndIsVerified() throws Exception {
        IronsourceRewardedAd ad = new IronsourceRewardedAd("DefaultPlacement");
        AdAdapter2 wrapper = track(AdWrapperFactory.createAd(AdPlacementType.IRONSOURCE_REWARDED, new AdEventReporter(), ad, appRewardedListener, NetworkTestSupport.recordBlocks(blocked), null));
        IronSource.setRewardedVideoListener((RewardedVideoListener) wrapper.getAdObject());

        ControllerActivity shown = showFullScreen(NetworkTestSupport.CLEAN_URL, true);
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(shown.getWindow().getDecorView()), 3000, NetworkTestSupport.CLEAN_URL);
        // The state is read while the ad is still on screen. The finish() that follows is what
        // produces closed in appEvents.
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        shown.finish();

        assertTrue(blocked.isEmpty());
        assertEquals(List.of("opened", "closed"), appEvents);
    }

    @Test
    public void interstitialWhoseCreativeLoadsABlockedDomainIsBlockedAndClosed() throws Exception {
        IronsourceInterstitialAd ad = new IronsourceInterstitialAd("DefaultPlacement");
        AdAdapter2 wrapper = track(AdWrapperFactory.createAd(AdPlacementType.IRONSOURCE_INTERSTITIAL, new AdEventReporter(), ad, appInterstitialListener, NetworkTestSupport.recordBlocks(blocked), null));
        IronSource.setInterstitialListener((InterstitialListener) wrapper.getAdObject());

        ControllerActivity shown = showFullScreen(NetworkTestSupport.BLOCKED_URL, false);
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(shown.getWindow().getDecorView()), 3000, NetworkTestSupport.BLOCKED_URL);
        NetworkTestSupport.runUntil(() -> !blocked.isEmpty(), 10000);

        // The page scan and the activity's own URL check each report the block; the activity is
        // closed.
        assertTrue(blocked.size() >= 1);
        // Only the first report is inspected, because the number of reports may exceed one.
        assertSame(ad, blocked.get(0).ad);
        assertEquals("DefaultPlacement", blocked.get(0).adUnitId);
        assertEquals(AdFormat.INTERSTITIAL, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        // Nothing in the test finishes this activity, so isFinishing and the closed callback both
        // come from the block handling.
        assertTrue(shown.isFinishing());
        assertEquals(List.of("opened", "closed"), appEvents);
    }

    @Test
    public void cleanInterstitialPassesTheAppsCallbacksAndIsVerified() throws Exception {
        IronsourceInterstitialAd ad = new IronsourceInterstitialAd("DefaultPlacement");
        AdAdapter2 wrapper = track(AdWrapperFactory.createAd(AdPlacementType.IRONSOURCE_INTERSTITIAL, new AdEventReporter(), ad, appInterstitialListener, NetworkTestSupport.recordBlocks(blocked), null));
        IronSource.setInterstitialListener((InterstitialListener) wrapper.getAdObject());

        ControllerActivity shown = showFullScreen(NetworkTestSupport.CLEAN_URL, false);
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(shown.getWindow().getDecorView()), 3000, NetworkTestSupport.CLEAN_URL);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        shown.finish();

        assertTrue(blocked.isEmpty());
        assertEquals(List.of("opened", "closed"), appEvents);
    }

    @Test
    public void blockedBannerStaysBlockedWhenAnInterstitialOpens() throws Exception {
        IronSourceBannerLayout layout = new IronSourceBannerLayout(activity, "DefaultBanner");
        AdAdapter2 banner = wrapBanner(layout);
        layout.loadAd("<html><script src=\"" + NetworkTestSupport.BLOCKED_URL + "\"></script></html>", serverResponse("DefaultBanner", "{\"creativeId\":\"cr-7\"}"), "ironSource");
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(layout), 3000, NetworkTestSupport.BLOCKED_URL);
        // This test waits on the wrapper's state, not on the blocked list, before starting the
        // interstitial.
        NetworkTestSupport.runUntil(() -> banner.getStateResult() == AdStateResult.BLOCKED, 10000);
        assertEquals(AdStateResult.BLOCKED, banner.getStateResult());

        // ironSource's impression listener is global: the interstitial's impression reaches the
        // banner's wrapper too.
        AdAdapter2 interstitial = track(AdWrapperFactory.createAd(AdPlacementType.IRONSOURCE_INTERSTITIAL, new AdEventReporter(), new IronsourceInterstitialAd("DefaultPlacement"), appInterstitialListener, NetworkTestSupport.recordBlocks(blocked), null));
        IronSource.setInterstitialListener((InterstitialListener) interstitial.getAdObject());
        ControllerActivity shown = showFullScreen(NetworkTestSupport.CLEAN_URL, false);
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(shown.getWindow().getDecorView()), 3000, NetworkTestSupport.CLEAN_URL);

        // The later clean interstitial reaches the banner's wrapper too, and must not turn its
        // BLOCKED into VERIFIED.
        assertEquals(AdStateResult.BLOCKED, banner.getStateResult());
    }

    @Test
    public void rewardedMarkupWithAVideoSourceIsVideo() throws Exception {
        NetworkTestSupport.networkConfig("ironsource", "rewarded", new JSONObject("{\"raw\":{\"key\":\"\\\"placementName\\\":\\\"%s\\\"\",\"md\":5}}"));
        // An anonymous object whose only field holds the server answer. loadMarkup still finds
        // cr-v, so it reads the text from a field of the object it is handed.
        Object holder = new Object() {
            final String answer = serverResponse("DefaultPlacement", "{\"creativeId\":\"cr-v\",\"ext\":{\"videoData\":{\"videoSource\":{\"url\":\"https://cdn.test/v.mp4\"}}}}");
        };
        // The session is built directly with the rewarded config from AdapterManager, without any
        // wrapper.
        IronSourceRewardedAd session = new IronSourceRewardedAd((AdNetworkConfig) AdapterManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED), AdSdk.IRONSOURCE, AdFormat.REWARDED, "DefaultPlacement");
        session.loadMarkup(new java.lang.ref.WeakReference<>(holder));
        assertEquals("cr-v", session.getCreativeId());
        // The videoSource url under ext.videoData in the bid is what makes this creative VIDEO.
        assertEquals(CreativeType.VIDEO, session.getAdType());

        session.reset();
        // After reset, no creative id remains, so getCreativeId returns null.
        assertNull(session.getCreativeId());
    }
}
