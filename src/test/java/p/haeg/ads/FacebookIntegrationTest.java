package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.mibefen.sdk.engine.AdResult;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/** Facebook Audience Network: each format started at its L1 wrapper, with the block list from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookIntegrationTest {

    /** The JSON search the backend configures for Facebook's ad data ("data" sections). */
    private static final String DATA = "{\"me\":1,\"keys\":[\"markup\"],\"md\":3}";

    private BackendStandIn server;
    /**
     * Controllers of the full-screen ad activities opened by onScreen; tearDown pauses, stops and
     * destroys each one.
     */
    private final List<org.robolectric.android.controller.ActivityController<?>> screens = new CopyOnWriteArrayList<>();
    /**
     * Filled by the block callback from recordBlocks; tests read the ad, format and adUnitId of
     * each entry.
     */
    private final List<NetworkTestSupport.Blocked> blocked = new CopyOnWriteArrayList<>();
    /**
     * Names appended by the app listeners in call order; each test compares the whole list, so a
     * missing or extra callback fails it.
     */
    private final List<String> appEvents = new CopyOnWriteArrayList<>();
    /**
     * Resumed plain activity used as the Context for every ad; onScreen destroys it so the ad's
     * own activity becomes current.
     */
    private ActivityController<Activity> host;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        // The sections differ per format: banner gets wv and data, interstitial gets wv only (with
        // jsonMD), native gets data only, and rewarded gets data plus adview.
        NetworkTestSupport.networkConfig("facebook", "banner", new JSONObject("{\"wv\":{\"md\":5},\"data\":" + DATA + "}"));
        NetworkTestSupport.networkConfig("facebook", "interstitial", new JSONObject("{\"wv\":{\"md\":5,\"jsonMD\":5}}"));
        NetworkTestSupport.networkConfig("facebook", "native", new JSONObject("{\"data\":" + DATA + "}"));
        NetworkTestSupport.networkConfig("facebook", "rewarded", new JSONObject("{\"data\":" + DATA + ",\"adview\":{\"md\":3}}"));
        // setup() drives the activity to resumed and visible, so views built on it can attach and
        // load.
        host = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        // Full-screen ads' activities leave the screen, so the next test's ad is the current activity.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) screen.pause().stop().destroy();
        if (server != null) NetworkTestSupport.stopBackend(server);
    }

    /** The ad server's data for an ad whose markup loads the given URL. */
    private static String adData(String creativeId, String url) throws Exception {
        // The ad JSON carries the creative id in "ct", the fixed request_id "req-1" and the
        // markup. "markup" is the key named in the configured data search, so the URL in it is
        // what a load-time check can find. The last test reads ct and request_id back.
        return new JSONObject().put("ct", creativeId).put("request_id", "req-1")
                .put("markup", "<html><script src=\"" + url + "\"></script></html>").toString();
    }

    /**
     * The page the ad view loads; it carries the same script tag as adData's markup.
     */
    private static String html(String url) {
        return "<html><script src=\"" + url + "\"></script></html>";
    }

    private AdAdapter2 wrap(AdPlacementType type, Object ad, Object appListener) throws Exception {
        // Every wrapper gets a new AdEventReporter, the app's listener and a block callback that
        // appends to blocked; the last argument is always null here.
        return AdWrapperFactory.createAd(type, new AdEventReporter(), ad, appListener, NetworkTestSupport.recordBlocks(blocked), null);
    }

    private final AdListener appBannerListener = new AdListener() {
        public void onError(Ad ad, AdError adError) { appEvents.add("error"); }
        public void onAdLoaded(Ad ad) { appEvents.add("loaded"); }
        public void onAdClicked(Ad ad) { appEvents.add("clicked"); }
        public void onLoggingImpression(Ad ad) { appEvents.add("impression"); }
    };

    @Test
    public void bannerWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        AdView view = new AdView(host.get(), "fb-banner");
        AdAdapter2 wrapper = wrap(AdPlacementType.FACEBOOK_BANNER, view, appBannerListener);
        // The ad is loaded with the wrapper's proxy listener, not the app listener, so the SDK
        // sees each event and passes it on.
        view.loadAd(html(NetworkTestSupport.BLOCKED_URL), adData("cr-b", NetworkTestSupport.BLOCKED_URL), (AdListener) wrapper.getAdObject());
        // Waits, up to the given limit, until the banner's WebView has loaded the blocked URL;
        // runUntil then waits for the block record.
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(view), 3000, NetworkTestSupport.BLOCKED_URL);
        NetworkTestSupport.runUntil(() -> !blocked.isEmpty(), 10000);

        assertEquals(1, blocked.size());
        assertSame(view, blocked.get(0).ad);
        assertEquals(AdFormat.BANNER, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        // Blocking does not turn into an error for the app: it still gets loaded and impression,
        // and nothing else.
        assertEquals(List.of("loaded", "impression"), appEvents);
    }

    @Test
    public void cleanBannerPassesTheAppsCallbacksAndIsVerified() throws Exception {
        AdView view = new AdView(host.get(), "fb-banner");
        AdAdapter2 wrapper = wrap(AdPlacementType.FACEBOOK_BANNER, view, appBannerListener);
        view.loadAd(html(NetworkTestSupport.CLEAN_URL), adData("cr-c", NetworkTestSupport.CLEAN_URL), (AdListener) wrapper.getAdObject());
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(view), 3000, NetworkTestSupport.CLEAN_URL);

        assertTrue(blocked.isEmpty());
        // A clean banner gets the same two app callbacks as a blocked one; only the verdict and
        // the empty block list differ.
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        assertEquals(List.of("loaded", "impression"), appEvents);
    }

    /**
     * Records every callback of the extended listener, including the rewarded ones, so any
     * unexpected callback would show up in appEvents.
     */
    private final InterstitialAdExtendedListener appInterstitialListener = new InterstitialAdExtendedListener() {
        public void onAdLoaded(Ad ad) { appEvents.add("loaded"); }
        public void onInterstitialDisplayed(Ad ad) { appEvents.add("displayed"); }
        public void onInterstitialActivityDestroyed() { appEvents.add("destroyed"); }
        public void onInterstitialDismissed(Ad ad) { appEvents.add("dismissed"); }
        public void onError(Ad ad, AdError adError) { appEvents.add("error"); }
        public void onAdClicked(Ad ad) { appEvents.add("clicked"); }
        public void onLoggingImpression(Ad ad) { appEvents.add("impression"); }
        public void onRewardedAdCompleted() { appEvents.add("completed"); }
        public void onRewardedAdServerSucceeded() { appEvents.add("serverOk"); }
        public void onRewardedAdServerFailed() { appEvents.add("serverFailed"); }
    };

    /** The AudienceNetworkActivity the ad's show() started, brought on screen. */
    private AudienceNetworkActivity onScreen() {
        // The host is destroyed first so the ad's activity becomes the current one.
        // getNextStartedActivity returns the intent that show() started, and the built screen is
        // kept for tearDown.
        host.pause().stop().destroy();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<AudienceNetworkActivity> screen = Robolectric.buildActivity(AudienceNetworkActivity.class, started).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void interstitialWhoseAdDataLinksABlockedDomainIsBlockedAtLoad() throws Exception {
        InterstitialAd ad = new InterstitialAd(host.get(), "fb-inter");
        AdAdapter2 wrapper = wrap(AdPlacementType.FACEBOOK_INTERSTITIAL, ad, appInterstitialListener);
        // No show() call follows: the blocked domain is found in the ad data at load, so the app
        // sees only "loaded".
        ad.loadAd(html(NetworkTestSupport.BLOCKED_URL), adData("cr-i", NetworkTestSupport.BLOCKED_URL), (InterstitialAdExtendedListener) wrapper.getAdObject());
        NetworkTestSupport.runUntil(() -> !blocked.isEmpty(), 10000);

        assertEquals(1, blocked.size());
        assertSame(ad, blocked.get(0).ad);
        assertEquals("fb-inter", blocked.get(0).adUnitId);
        assertEquals(AdFormat.INTERSTITIAL, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        assertEquals(List.of("loaded"), appEvents);
    }

    @Test
    public void cleanInterstitialPassesTheAppsCallbacksAndIsVerified() throws Exception {
        InterstitialAd ad = new InterstitialAd(host.get(), "fb-inter");
        AdAdapter2 wrapper = wrap(AdPlacementType.FACEBOOK_INTERSTITIAL, ad, appInterstitialListener);
        ad.loadAd(html(NetworkTestSupport.CLEAN_URL), adData("cr-i", NetworkTestSupport.CLEAN_URL), (InterstitialAdExtendedListener) wrapper.getAdObject());
        ad.show();
        AudienceNetworkActivity shown = onScreen();
        // The page is looked up inside the ad activity's window, and the verdict is checked while
        // the ad is still on screen.
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(shown.getWindow().getDecorView()), 3000, NetworkTestSupport.CLEAN_URL);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        // Finishing the activity leads to "dismissed", the last of the four expected app events.
        shown.finish();

        assertTrue(blocked.isEmpty());
        assertEquals(List.of("loaded", "displayed", "impression", "dismissed"), appEvents);
    }

    /**
     * Records every callback of the server-to-server rewarded listener, including the
     * reward-server ones, which a clean test expects not to see.
     */
    private final S2SRewardedVideoAdListener appRewardedListener = new S2SRewardedVideoAdListener() {
        public void onError(Ad ad, AdError adError) { appEvents.add("error"); }
        public void onAdLoaded(Ad ad) { appEvents.add("loaded"); }
        public void onAdClicked(Ad ad) { appEvents.add("clicked"); }
        public void onLoggingImpression(Ad ad) { appEvents.add("impression"); }
        public void onRewardedVideoCompleted() { appEvents.add("completed"); }
        public void onRewardedVideoClosed() { appEvents.add("closed"); }
        public void onRewardServerFailed() { appEvents.add("serverFailed"); }
        public void onRewardServerSuccess() { appEvents.add("serverOk"); }
    };

    @Test
    public void rewardedVideoWhoseAdDataLinksABlockedDomainIsBlockedAtLoad() throws Exception {
        RewardedVideoAd ad = new RewardedVideoAd(host.get(), "fb-rewarded");
        AdAdapter2 wrapper = wrap(AdPlacementType.FACEBOOK_REWARDED_AD, ad, appRewardedListener);
        ad.loadAd(html(NetworkTestSupport.BLOCKED_URL), adData("cr-r", NetworkTestSupport.BLOCKED_URL), (S2SRewardedVideoAdListener) wrapper.getAdObject());
        NetworkTestSupport.runUntil(() -> !blocked.isEmpty(), 10000);

        assertEquals(1, blocked.size());
        assertSame(ad, blocked.get(0).ad);
        assertEquals("fb-rewarded", blocked.get(0).adUnitId);
        assertEquals(AdFormat.REWARDED, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        assertEquals(List.of("loaded"), appEvents);
    }

    @Test
    public void cleanRewardedVideoPassesTheAppsCallbacksAndIsVerified() throws Exception {
        RewardedVideoAd ad = new RewardedVideoAd(host.get(), "fb-rewarded");
        AdAdapter2 wrapper = wrap(AdPlacementType.FACEBOOK_REWARDED_AD, ad, appRewardedListener);
        ad.loadAd(html(NetworkTestSupport.CLEAN_URL), adData("cr-r", NetworkTestSupport.CLEAN_URL), (S2SRewardedVideoAdListener) wrapper.getAdObject());
        // The clean verdict is reached before show(), from the load alone.
        NetworkTestSupport.run(1000);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        ad.show();
        AudienceNetworkActivity shown = onScreen();
        // The impression, not the end of the video, is the display.
        assertTrue(((BaseAdController) ((RewardedAdWrapper6) wrapper).adapter).getBlockController().getViewAttached());
        shown.finish();

        assertTrue(blocked.isEmpty());
        // "completed" and "closed" reach the app only after the activity is finished.
        assertEquals(List.of("loaded", "impression", "completed", "closed"), appEvents);
    }

    @Test
    public void nativeAdVerdicts() throws Exception {
        NativeAd clean = new NativeAd(host.get(), "fb-native");
        // Native ads are loaded with no listener, and wrap gets no app listener, so only the
        // AdResult carries the verdict.
        clean.loadAd(adData("cr-n", NetworkTestSupport.CLEAN_URL), null);
        AdResult verified = wrap(AdPlacementType.FACEBOOK_NATIVEAD, clean, null).getAdResult();
        assertEquals(AdStateResult.VERIFIED, verified.getAdStateResult());
        assertTrue(blocked.isEmpty());

        NativeAd bad = new NativeAd(host.get(), "fb-native");
        bad.loadAd(adData("cr-n", NetworkTestSupport.BLOCKED_URL), null);
        AdResult result = wrap(AdPlacementType.FACEBOOK_NATIVEAD, bad, null).getAdResult();
        // The clean result is read straight away, but the blocked one is read after run(300). The
        // same AdResult object is expected to change to BLOCKED once the pending work has run.
        NetworkTestSupport.run(300);
        assertEquals(AdStateResult.BLOCKED, result.getAdStateResult());
        assertEquals(1, blocked.size());
        assertSame(bad, blocked.get(0).ad);
        assertEquals("fb-native", blocked.get(0).adUnitId);
    }

    @Test
    public void nativeBannerAdWithABlockedDomainIsBlocked() throws Exception {
        NativeBannerAd bad = new NativeBannerAd(host.get(), "fb-native-banner");
        bad.loadAd(adData("cr-nb", NetworkTestSupport.BLOCKED_URL), null);
        // Same path as the blocked native ad, with NativeBannerAd and its own placement type.
        AdResult result = wrap(AdPlacementType.FACEBOOK_NATIVE_BANNER_AD, bad, null).getAdResult();
        NetworkTestSupport.run(300);
        assertEquals(AdStateResult.BLOCKED, result.getAdStateResult());
        assertEquals(1, blocked.size());
        assertSame(bad, blocked.get(0).ad);
    }

    @Test
    public void rewardedConfigJoinsDataAdviewAndPlayerSections() throws Exception {
        // data and adview are read under "rewarded", and player at the top level of the object
        // passed in.
        RewardedDataConfig config = new RewardedDataConfig(new JSONObject(
                "{\"player\":{\"md\":4},\"rewarded\":{\"data\":{\"me\":2,\"keys\":[\"ct\"],\"md\":6},\"adview\":{\"md\":7}}}"));
        assertEquals(Integer.valueOf(2), config.getDataConfig().getMe());
        assertEquals("ct", config.getDataConfig().getKeys()[0]);
        assertEquals(Integer.valueOf(7), config.getAdviewConfig().getMd());
        assertNotNull(config.getPlayerConfig());

        // A null config still gives data and adview sections, each with md 0.
        RewardedDataConfig empty = new RewardedDataConfig(null);
        assertEquals(Integer.valueOf(0), empty.getDataConfig().getMd());
        assertEquals(Integer.valueOf(0), empty.getAdviewConfig().getMd());
    }

    @Test
    public void creativeIdAndMediaTypeComeFromTheAdsJson() throws Exception {
        InterstitialAd ad = new InterstitialAd(host.get(), "fb-inter");
        // Adds video_url to the ad JSON; no listener is passed because the test calls onAdLoaded
        // on the data object itself.
        ad.loadAd("<html></html>", new JSONObject(adData("cr-42", NetworkTestSupport.CLEAN_URL)).put("video_url", "https://cdn.test/v.mp4").toString(), null);
        FacebookInterstitialAd data = new FacebookInterstitialAd(ad, new AdRequestInfo(AdSdk.FACEBOOK, ad, "fb-inter"));
        data.onAdLoaded(ad);
        // The creative id comes from "ct" and the request id from "request_id" of the loaded JSON.
        // With a video_url present, createAdapter gives VIDEO.
        assertEquals("cr-42", data.getCreativeIdFor(null));
        assertEquals("req-1", data.getRequestId());
        assertEquals(CreativeType.VIDEO, data.createAdapter());
    }
}
