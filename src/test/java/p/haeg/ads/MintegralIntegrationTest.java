package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer;
import com.mibefen.sdk.configuration.model.adnetworks.RefPlayerConfigAdNetworksDetails;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;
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

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Mintegral ads wrapped from the L1 wrapper AdWrapperFactory builds, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MintegralIntegrationTest {

    /**
     * The adapter class a MAX mediation response names when Mintegral served the ad; the resolver
     * is expected to map it to Mintegral's wrappers.
     */
    static final String MAX_ADAPTER = "com.applovin.mediation.adapters.MintegralMediationAdapter";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<NetworkTestSupport.Blocked> blocks = new CopyOnWriteArrayList<>();
    private final List<String> appEvents = new CopyOnWriteArrayList<>();
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend.
        server = NetworkTestSupport.startBackend();
        JSONObject md = new JSONObject().put("md", 6);
        // The same md setting goes under raw, max_adview and wv for each of the four formats, so
        // every Mintegral wrapper finds a config.
        for (String format : new String[]{"banner", "interstitial", "rewarded", "native"}) {
            NetworkTestSupport.networkConfig("mintegral", format, new JSONObject().put("raw", md).put("max_adview", md).put("wv", md));
        }
    }

    @After
    public void tearDown() {
        NetworkTestSupport.stopBackend(server);
    }

    static CampaignEx campaign(String url) {
        // Fixed ids; plc-1 is the placement id that loadedRewardedReportsTheCampaignsPlacementId
        // expects back, and the HTML names one script URL.
        return new CampaignEx("camp-1", 0, "req-1", "plc-1", "unit-1", "<html><body><script src=\"" + url + "\"></script></body></html>");
    }

    /** An app listener of the given interface that records each callback's name. */
    private <T> T recorder(Class<T> type) {
        // A dynamic proxy, so one helper serves every listener interface.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods such as equals and hashCode are answered by the test instance, so
            // only real callbacks are recorded.
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            appEvents.add(method.getName());
            return null;
        }));
    }

    /**
     * Unlike MibeFenVerdictTest's helper this one leaves blocks as it is, and also checks the
     * wrapper's own verdict.
     */
    private void assertBlocked(Object ad, AdFormat format, AdAdapter2 wrapper) {
        assertEquals(1, blocks.size());
        assertSame(ad, blocks.get(0).ad);
        assertEquals(format, blocks.get(0).format);
        assertTrue(blocks.get(0).reasons.length > 0);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
    }

    @Test
    public void bannerWithBlockedCreativeIsBlockedAndReleaseRestoresTheAppsListener() throws Exception {
        MBBannerView view = new MBBannerView(app);
        BannerAdListener appListener = recorder(BannerAdListener.class);
        view.setBannerAdListener(appListener);
        // The app's listener is set before wrapping, so the wrapper has to put itself between it
        // and the view.
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.MINTEGRAL_BANNER, new AdEventReporter(), view, null, NetworkTestSupport.recordBlocks(blocks), null);

        view.load(campaign(NetworkTestSupport.BLOCKED_URL));
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(view), 3000, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof MintegralBannerAd);
        assertBlocked(view, AdFormat.BANNER, wrapper);
        // Blocking does not swallow the app's callbacks: load and impression still arrived, in
        // that order.
        assertEquals(List.of("onLoadSuccessed", "onLogImpression"), appEvents);
        // Releasing the wrapper must leave the app's own listener on the view again, found by
        // searching the view with a depth of 3.
        wrapper.release();
        assertSame(appListener, AdObjectFinder.findAdObjectOrNull(AdObjectType.MINTEGRAL_BANNER_LISTENER_OBJECT, BannerAdListener.class, view, 3));
    }

    @Test
    public void bannerWithCleanCreativeIsVerified() throws Exception {
        MBBannerView view = new MBBannerView(app);
        view.setBannerAdListener(recorder(BannerAdListener.class));
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.MINTEGRAL_BANNER, new AdEventReporter(), view, null, NetworkTestSupport.recordBlocks(blocks), null);

        view.load(campaign(NetworkTestSupport.CLEAN_URL));
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(view), 3000, NetworkTestSupport.CLEAN_URL);
        // A click after the verdict shows that callbacks keep reaching the app once the ad is
        // verified.
        view.click();

        assertTrue(blocks.isEmpty());
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        assertEquals(List.of("onLoadSuccessed", "onLogImpression", "onClick"), appEvents);
    }

    @Test
    public void interstitialVideoWithBlockedCreativeIsBlocked() throws Exception {
        MBInterstitialVideoHandler handler = new MBInterstitialVideoHandler(app);
        handler.setInterstitialVideoListener(recorder(InterstitialVideoListener.class));
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.MINTEGRAL_INTERSTITIAL, new AdEventReporter(), handler, null, NetworkTestSupport.recordBlocks(blocks), null);

        handler.load(campaign(NetworkTestSupport.BLOCKED_URL));
        handler.show();
        // The interstitial video is shown in Mintegral's reward video activity, so its page is
        // looked for in that activity's window.
        MBRewardVideoActivity activity = Robolectric.buildActivity(MBRewardVideoActivity.class).setup().get();
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(activity.getWindow().getDecorView()), 3000, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof MintegralInterstitialWrapper);
        assertBlocked(handler, AdFormat.INTERSTITIAL, wrapper);
        assertEquals(List.of("onLoadSuccess", "onVideoLoadSuccess", "onAdShow"), appEvents);
    }

    @Test
    public void rewardedWithCleanCreativeIsVerifiedAndForwardsEveryCallback() throws Exception {
        MBRewardVideoHandler handler = new MBRewardVideoHandler(app);
        RewardVideoListener appListener = recorder(RewardVideoListener.class);
        handler.setRewardVideoListener(appListener);
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.MINTEGRAL_REWARDED, new AdEventReporter(), handler, null, NetworkTestSupport.recordBlocks(blocks), null);

        handler.load(campaign(NetworkTestSupport.CLEAN_URL));
        handler.show();
        MBRewardVideoActivity activity = Robolectric.buildActivity(MBRewardVideoActivity.class).setup().get();
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(activity.getWindow().getDecorView()), 3000, NetworkTestSupport.CLEAN_URL);
        // Read before the click and close, which must not change the verdict.
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        handler.click();
        handler.close();

        assertTrue(blocks.isEmpty());
        // Every callback reached the app, in order, including the video completion raised around
        // the close.
        assertEquals(List.of("onLoadSuccess", "onVideoLoadSuccess", "onAdShow", "onVideoAdClicked", "onVideoComplete", "onAdClose"), appEvents);
        wrapper.release();
        assertSame(appListener, AdObjectFinder.findAdObjectOrNull(AdObjectType.MINTEGRAL_REWARDED_LISTENER_OBJECT, RewardVideoListener.class, handler, 3));
    }

    @Test
    public void loadedRewardedReportsTheCampaignsPlacementId() throws Exception {
        MBRewardVideoHandler handler = new MBRewardVideoHandler(app);
        handler.setRewardVideoListener(recorder(RewardVideoListener.class));
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.MINTEGRAL_REWARDED, new AdEventReporter(), handler, null, NetworkTestSupport.recordBlocks(blocks), null);

        handler.load(campaign(NetworkTestSupport.CLEAN_URL));

        // The placement id comes from the loaded campaign, not from the handler.
        assertEquals("plc-1", ((BaseVerifiedAd) ((AdWrapper2<?>) wrapper).adapter).adInfo.getPlacementId());
    }

    @Test
    public void olderInterstitialHandlerIsTrackedFromWhenItIsAdded() throws Exception {
        MBInterstitialHandler handler = new MBInterstitialHandler(app);
        // The ad is loaded before it is wrapped, so tracking starts only at the show.
        handler.load(campaign(NetworkTestSupport.BLOCKED_URL));
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.MINTEGRAL_INTERSTITIAL, new AdEventReporter(), handler, null, NetworkTestSupport.recordBlocks(blocks), null);
        handler.show();
        MBRewardVideoActivity activity = Robolectric.buildActivity(MBRewardVideoActivity.class).setup().get();
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(activity.getWindow().getDecorView()), 3000, NetworkTestSupport.BLOCKED_URL);

        // For this older handler the factory returns the interstitial wrapper itself rather than
        // an AdWrapper2 holding an adapter.
        assertTrue(wrapper instanceof MintegralInterstitialAd);
        assertBlocked(handler, AdFormat.INTERSTITIAL, wrapper);
    }

    @Test
    public void nativeVerdictFollowsTheCampaign() throws Exception {
        // A native campaign is judged when it is wrapped, so no listener or page load is needed.
        assertEquals(AdStateResult.BLOCKED, AdWrapperFactory.createAd(AdPlacementType.MINTEGRAL_NATIVEAD, new AdEventReporter(), campaign(NetworkTestSupport.BLOCKED_URL), null, null, null).getAdResult().getAdStateResult());
        assertEquals(AdStateResult.VERIFIED, AdWrapperFactory.createAd(AdPlacementType.MINTEGRAL_NATIVEAD, new AdEventReporter(), campaign(NetworkTestSupport.CLEAN_URL), null, null, null).getAdResult().getAdStateResult());
    }

    @Test
    public void mediatorsServingMintegralGetMintegralsAdapters() throws Exception {
        MBBannerView view = new MBBannerView(app);
        MBRewardVideoHandler rewarded = new MBRewardVideoHandler(app);
        MBInterstitialVideoHandler interstitial = new MBInterstitialVideoHandler(app);
        AdEventReporter reporter = new AdEventReporter();
        assertTrue(AdSdkResolver.createBanner(AdSdk.MAX, false, MAX_ADAPTER, reporter, null, new AdRequestInfo(AdSdk.MAX, view), view, null) instanceof MintegralBannerAd);
        assertTrue(AdSdkResolver.createInterstitial(AdSdk.MAX, false, MAX_ADAPTER, reporter, null, new AdRequestInfo(AdSdk.MAX, interstitial), interstitial) instanceof MintegralInterstitialWrapper);
        assertTrue(AdSdkResolver.createRewarded(AdSdk.MAX, false, MAX_ADAPTER, reporter, null, new AdRequestInfo(AdSdk.MAX, rewarded), rewarded) instanceof MintegralRewardedAd);
    }

    @Test
    public void bundledPlayerIsMutedWhenTheAppAsksForMutedAds() throws Exception {
        // The app's muting request is set on the process-wide configuration; the finally block
        // clears it so later tests are not affected.
        com.mibefen.sdk.engine.MibeFen.configuration = new com.mibefen.sdk.configuration.AHSdkConfiguration("0123456789abcdef0123456789abcdef0123").setMuteAds(true);
        // Switches on the aps entry of the service's JSON config, which this muting path reads.
        ServiceLocator.INSTANCE.getJsonService().getJson().getJSONObject("f").put("aps", new JSONObject().put("e", true));
        SimpleExoPlayer player = new SimpleExoPlayer(30_000L);
        // The adapter gets this holder, not the player, and has to find the player in the holder's
        // field.
        Object playerHolder = new Object() {
            final SimpleExoPlayer videoPlayer = player;
        };
        List<PlayerInfo> infos = new CopyOnWriteArrayList<>();
        RefPlayerConfigAdNetworksDetails config = new RefPlayerConfigAdNetworksDetails();
        config.md = 3;
        try {
            // Each player report the adapter makes is added to infos.
            new MintegralPlayerAdapter(AdObjectType.MINTEGRAL_REWARDED_PLAYER).muteSource(playerHolder, config, infos::add);
            NetworkTestSupport.run(500);
            // Not playing yet: muted once the player is ready.
            assertEquals(1f, player.getVolume(), 0f);
            player.play();
            NetworkTestSupport.run(200);
            // Muting happened only after play started.
            assertEquals(0f, player.getVolume(), 0f);
            // Exactly one report, with UnMuted, true and the same 30_000 the player was built
            // with.
            assertEquals(List.of(new PlayerInfo(MuteState.UnMuted, true, 30_000L)), infos);
        } finally {
            com.mibefen.sdk.engine.MibeFen.configuration = null;
        }
    }

    @Test
    public void campaignDetailsAreReadFromTheAd() throws Exception {
        MBRewardVideoHandler handler = new MBRewardVideoHandler(app);
        CampaignEx video = new CampaignEx("camp-2", 0, "req-2", "plc-2", "unit-2", "<html></html>");
        handler.load(video);
        // The tracker is built from the Mintegral rewarded adapter config that AdapterManager
        // holds.
        CampaignTracker tracker = new CampaignTracker((BaseAdConfig) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED), AdSdk.MINTEGRAL, AdFormat.REWARDED, AdObjectType.MINTEGRAL_REWARDED_OBJECT);
        tracker.attach(new java.lang.ref.WeakReference<>(handler));
        // A creative id of 0 falls back to the campaign id.
        assertEquals("camp-2", tracker.getId());
        assertEquals("req-2", tracker.getRequestId());
        assertEquals(CreativeType.UNKNOWN, tracker.getCreativeType());

        // Setting the native video tracking marks the campaign as a video creative.
        video.nativeVideoTracking = "{}";
        CampaignTracker videoTracker = new CampaignTracker((BaseAdConfig) AdapterManager.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED), AdSdk.MINTEGRAL, AdFormat.REWARDED, AdObjectType.MINTEGRAL_REWARDED_OBJECT);
        // Attached to the campaign itself rather than to a handler, and it still reads the
        // creative type.
        videoTracker.attach(new java.lang.ref.WeakReference<>(video));
        assertEquals(CreativeType.VIDEO, videoTracker.getCreativeType());
    }
}
