/*
 * Runs Vungle ads through the SDK's wrappers end to end: interstitial, rewarded, banner and native
 * banner. Each plays markup whose script points at a blocked or a clean URL, and the test checks
 * the verdict, the block record and which callbacks reached the app. All formats share one
 * PlayAdCallback that records app events. The wrapper's getAdObject is the callback handed to
 * Vungle. Full-screen formats go through play, which destroys the host and builds the started
 * VungleActivity, while banners play inside a VungleBanner on the host. The last test checks that
 * AdvertisementTracker picks, from an object holding Advertisement fields, the one for its
 * placement.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.vungle.banner.VungleNativeAdWrapper;
import com.mibefen.sdk.engine.mediators.vungle.interstitial.VungleInterstitialAd;
import com.mibefen.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;
import com.vungle.warren.model.Advertisement;
import com.vungle.warren.ui.VungleActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/** Vungle: each format started at its L1 wrapper, with the block list from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VungleIntegrationTest {

    private BackendStandIn server;
    private final List<org.robolectric.android.controller.ActivityController<?>> screens = new CopyOnWriteArrayList<>();
    /**
     * Filled by the block callback from recordBlocks; tests read the ad and format of each entry.
     */
    private final List<NetworkTestSupport.Blocked> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appEvents = new CopyOnWriteArrayList<>();
    private ActivityController<Activity> host;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        // Banner gets wv, adv and vbv sections; interstitial and rewarded get wv and adv, with the
        // same values in both.
        NetworkTestSupport.networkConfig("vungle", "banner", new JSONObject("{\"wv\":{\"md\":5},\"adv\":{\"md\":5},\"vbv\":{\"md\":5}}"));
        NetworkTestSupport.networkConfig("vungle", "interstitial", new JSONObject("{\"wv\":{\"md\":5},\"adv\":{\"md\":3}}"));
        NetworkTestSupport.networkConfig("vungle", "rewarded", new JSONObject("{\"wv\":{\"md\":5},\"adv\":{\"md\":3}}"));
        host = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        // Full-screen ads' activities leave the screen, so the next test's ad is the current activity.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) screen.pause().stop().destroy();
        if (server != null) NetworkTestSupport.stopBackend(server);
    }

    /**
     * The two onAdEnd overloads record different names, "end" and "end1", so the lists show which
     * one reached the app.
     */
    private final PlayAdCallback appCallback = new PlayAdCallback() {
        public void creativeId(String creativeId) { appEvents.add("creativeId"); }
        public void onAdStart(String id) { appEvents.add("start"); }
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) { appEvents.add("end"); }
        public void onAdEnd(String id) { appEvents.add("end1"); }
        public void onAdClick(String id) { appEvents.add("click"); }
        public void onAdRewarded(String id) { appEvents.add("rewarded"); }
        public void onAdLeftApplication(String id) { appEvents.add("left"); }
        public void onError(String id, VungleException e) { appEvents.add("error"); }
        public void onAdViewed(String id) { appEvents.add("viewed"); }
    };

    private static String html(String url) {
        return "<html><script src=\"" + url + "\"></script></html>";
    }

    private AdAdapter2 wrap(AdPlacementType type, Object ad) throws Exception {
        // Every format is wrapped with the same appCallback, so appEvents shows what each wrapper
        // passes through.
        return AdWrapperFactory.createAd(type, new AdEventReporter(), ad, appCallback, NetworkTestSupport.recordBlocks(blocked), null);
    }

    /** Plays a full-screen ad through the proxy callback and brings its VungleActivity on screen. */
    private VungleActivity play(AdAdapter2 wrapper, Advertisement advertisement, String url) {
        // The proxy callback is handed to playAd, so the SDK sees each event before the app's
        // callback does.
        Vungle.playAd(RuntimeEnvironment.getApplication(), advertisement, html(url), (PlayAdCallback) wrapper.getAdObject());
        // The host is destroyed first so the VungleActivity becomes current; its controller is
        // kept for tearDown.
        host.pause().stop().destroy();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<VungleActivity> screen = Robolectric.buildActivity(VungleActivity.class, started).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void interstitialWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        VungleInterstitialAd ad = new VungleInterstitialAd("vg-inter");
        AdAdapter2 wrapper = wrap(AdPlacementType.VUNGLE_INTERSTITIAL, ad);
        // Advertisement arguments as the tracker test reads them: id, placement id, creative id,
        // market id, and a video URL that is null here.
        VungleActivity shown = play(wrapper, new Advertisement("ad-1", "vg-inter", "cr-1", "market-1", null), NetworkTestSupport.BLOCKED_URL);
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(shown.getWindow().getDecorView()), 3000, NetworkTestSupport.BLOCKED_URL);
        NetworkTestSupport.runUntil(() -> !blocked.isEmpty(), 10000);

        assertEquals(1, blocked.size());
        assertSame(ad, blocked.get(0).ad);
        assertEquals(AdFormat.INTERSTITIAL, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        // No "end" is expected, because the activity is never finished in this test.
        assertEquals(List.of("start", "viewed"), appEvents);
    }

    @Test
    public void cleanVideoInterstitialPassesTheAppsCallbacksAndIsVerified() throws Exception {
        VungleInterstitialAd ad = new VungleInterstitialAd("vg-inter");
        AdAdapter2 wrapper = wrap(AdPlacementType.VUNGLE_INTERSTITIAL, ad);
        VungleActivity shown = play(wrapper, new Advertisement("ad-2", "vg-inter", "cr-2", "market-2", "https://cdn.clean-ads.test/v.mp4"), NetworkTestSupport.CLEAN_URL);
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(shown.getWindow().getDecorView()), 3000, NetworkTestSupport.CLEAN_URL);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        // A click and then finishing the activity give "click" and then the three-argument "end",
        // never "end1".
        shown.click();
        shown.finish();

        assertTrue(blocked.isEmpty());
        assertEquals(List.of("start", "viewed", "click", "end"), appEvents);
    }

    @Test
    public void rewardedWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        VungleRewardedAd ad = new VungleRewardedAd("vg-rewarded");
        AdAdapter2 wrapper = wrap(AdPlacementType.VUNGLE_REWARDED_AD, ad);
        VungleActivity shown = play(wrapper, new Advertisement("ad-3", "vg-rewarded", "cr-3", "market-3", null), NetworkTestSupport.BLOCKED_URL);
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(shown.getWindow().getDecorView()), 3000, NetworkTestSupport.BLOCKED_URL);
        NetworkTestSupport.runUntil(() -> !blocked.isEmpty(), 10000);

        // At least one block record is accepted here, unlike the other blocked tests, and app
        // events are not checked.
        assertTrue(blocked.size() >= 1);
        assertSame(ad, blocked.get(0).ad);
        assertEquals(AdFormat.REWARDED, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
    }

    @Test
    public void cleanRewardedPassesTheAppsCallbacksAndIsVerified() throws Exception {
        VungleRewardedAd ad = new VungleRewardedAd("vg-rewarded");
        AdAdapter2 wrapper = wrap(AdPlacementType.VUNGLE_REWARDED_AD, ad);
        VungleActivity shown = play(wrapper, new Advertisement("ad-4", "vg-rewarded", "cr-4", "market-4", null), NetworkTestSupport.CLEAN_URL);
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(shown.getWindow().getDecorView()), 3000, NetworkTestSupport.CLEAN_URL);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        shown.finish();

        assertTrue(blocked.isEmpty());
        // The clean rewarded play expects start, viewed and end, in that order.
        assertEquals(List.of("start", "viewed", "end"), appEvents);
    }

    @Test
    public void bannerWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        VungleBanner banner = new VungleBanner(host.get(), "vg-banner");
        AdAdapter2 wrapper = wrap(AdPlacementType.VUNGLE_BANNER, banner);
        // A banner plays in place on the host with the proxy callback; no activity is started.
        banner.play(new Advertisement("ad-5", "vg-banner", "cr-5", "market-5", null), html(NetworkTestSupport.BLOCKED_URL), (PlayAdCallback) wrapper.getAdObject());
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(banner), 3000, NetworkTestSupport.BLOCKED_URL);
        NetworkTestSupport.runUntil(() -> !blocked.isEmpty(), 10000);

        assertEquals(1, blocked.size());
        assertSame(banner, blocked.get(0).ad);
        assertEquals(AdFormat.BANNER, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        assertEquals(List.of("start", "viewed"), appEvents);
    }

    @Test
    public void cleanNativeBannerPassesTheAppsCallbacksAndIsVerified() throws Exception {
        // The native format wraps a container that holds the banner, but the banner itself plays
        // with the wrapper's proxy callback.
        FrameLayout container = new FrameLayout(host.get());
        VungleBanner banner = new VungleBanner(host.get(), "vg-native");
        container.addView(banner);
        AdAdapter2 wrapper = wrap(AdPlacementType.VUNGLE_NATIVE_BANNER, new VungleNativeAdWrapper(container));
        banner.play(new Advertisement("ad-6", "vg-native", "cr-6", "market-6", null), html(NetworkTestSupport.CLEAN_URL), (PlayAdCallback) wrapper.getAdObject());
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(banner), 3000, NetworkTestSupport.CLEAN_URL);
        // The banner is only clicked, not closed, so the list ends at "click".
        banner.click();

        assertTrue(blocked.isEmpty());
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        assertEquals(List.of("start", "viewed", "click"), appEvents);
    }

    @Test
    public void advertisementIsFoundByPlacementAndGivesIdsAndVideo() throws Exception {
        // Two Advertisement fields sit on one object; only "mine" has the placement "vg-inter", so
        // the tracker must pick it and skip "other".
        Object shownAd = new Object() {
            final Advertisement other = new Advertisement("ad-x", "other", "cr-x", "market-x", null);
            final Advertisement mine = new Advertisement("ad-7", "vg-inter", "cr-7", "market-7", "https://cdn.test/v.mp4");
        };
        // The interstitial config is fetched from AdapterManager and cast to InterstitialConfig3,
        // which is the type the tracker's constructor takes.
        InterstitialConfig3 config = (InterstitialConfig3) AdapterManager.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
        AdvertisementTracker tracker = new AdvertisementTracker(config, AdSdk.VUNGLE, AdFormat.INTERSTITIAL, AdObjectType.VUNGLE_INTERSTITIAL_ADVERTISEMENT, "vg-inter");
        // The tracker gets only a weak reference; the local shownAd keeps the object reachable for
        // the checks that follow.
        tracker.loadAdvertisement(new java.lang.ref.WeakReference<>(shownAd));
        assertEquals("cr-7", tracker.getCreativeId(shownAd));
        assertEquals("market-7", tracker.getAdMarketId(shownAd));
        // hasVideo is true because the chosen Advertisement has a video URL.
        assertTrue(tracker.hasVideo());
    }
}
