package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.applovin.impl.mediation.MaxAdImpl;
import com.fyber.fairbid.ads.interstitial.Interstitial;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.Rewarded;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.inmobi.ads.InMobiNative;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.configuration.AHSdkDebugSettings;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.mibefen.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.mibefen.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.mibefen.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/** Verdicts on ads an app registers through MibeFen, with the block list of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MibeFenVerdictTest.ShadowPageWebView.class)
public class MibeFenVerdictTest {

    private static final String BLOCKED = NetworkTestSupport.BLOCKED_URL;
    private static final String CLEAN = NetworkTestSupport.CLEAN_URL;
    private static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    private static final String GAM_ADAPTER = "com.google.ads.mediation.admanager.AdManagerAdapter";
    /**
     * The Robolectric application, used for permissions, initialization and as the context of
     * every ad.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because await runs background threads while the test reads and clears
     * it.
     */
    private final List<NetworkTestSupport.Blocked> blocks = new CopyOnWriteArrayList<>();
    /**
     * Handed to every registration; each block report it hears is appended to blocks.
     */
    private final AHListener ahListener = NetworkTestSupport.recordBlocks(blocks);
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Dropping the storage singleton and resetting MibeFen and the services keeps state from
        // an earlier test in this shared process out of this one.
        LocalStorage.instance = null;
        MibeFenTestSupport.resetMibeFen();
        BackendTestSupport.resetServices();
        // A new backend per test, whose base URL the SDK then calls instead of the real backend.
        server = new BackendStandIn().start();
        SdkConstants.backendUrl = server.base();
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the URL keeps later tests from reaching a server that
        // is gone.
        server.stop();
        SdkConstants.backendUrl = null;
    }

    /** The app initializes the SDK; the mediators' adapter names come with the backend's config. */
    private void initialize() throws Exception {
        // Initialization finishes on a background thread, so the test waits for it and then checks
        // that it succeeded.
        MibeFen.initialize(app, MibeFenTestSupport.KEY, null);
        MibeFenTestSupport.awaitInitialization();
        assertTrue(MibeFen.isInitialized());
    }

    /**
     * Builds a response naming the adapter class both as the mediation adapter and as the one
     * adapter entry, so MibeFen sees the ad as served by AdMob or GAM.
     */
    static ResponseInfo servedBy(String adapterClass) {
        return new ResponseInfo(adapterClass, List.of(new AdapterResponseInfo(adapterClass, null)));
    }

    /**
     * A page with one script tag; for example creative(CLEAN) names only the clean URL, which the
     * shadow WebView then reports as the page's one resource.
     */
    static String creative(String url) {
        return "<html><body><script src=\"" + url + "\"></script></body></html>";
    }

    /** The app shows a loaded full-screen ad. */
    private static void show(FullScreenAd ad) {
        // Robolectric starts no activity on its own, so the intent the ad's show started is taken
        // from the host and AdActivity is built from it, letting the ad's screen actually run.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.show(host);
        Robolectric.buildActivity(AdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /**
     * The web engine's part (Robolectric runs no page): each script the SDK evaluates in an ad's
     * WebView gets, on the main thread, the answer a page that loaded the resources its creative
     * names would give.
     */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The shadow's own bookkeeping still runs before the answer is made up.
            super.evaluateJavascript(script, callback);
            // A script evaluated without a callback needs no answer.
            if (callback == null) return;
            JSONArray entries = new JSONArray();
            // The last HTML the SDK loaded into this WebView; with none, the empty string yields
            // no entries.
            LoadDataWithBaseURL page = getLastLoadDataWithBaseURL();
            // Captures every src or href value; for creative(BLOCKED) that is one match, giving
            // the entry {"url": BLOCKED}.
            Matcher resource = Pattern.compile("(?:src|href)=\"([^\"]+)\"").matcher(page == null ? "" : page.data);
            while (resource.find()) entries.put(new JSONObject(Map.of("url", resource.group(1))));
            // Chooses by what the script asks: a childNodes check gets "true", a getEntries query
            // gets the bare entry array, and any other script gets an object with location
            // about:blank and the same entries.
            String answer = script.contains("childNodes") ? "true" : script.contains("getEntries") ? entries.toString()
                    : "{\"location\":\"about:blank\",\"entries\":" + entries + "}";
            // Posting to the main looper makes the answer arrive later, as from a real page, so
            // only a test that runs the main looper sees it.
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(answer));
        }
    }

    /** Runs the main looper and the background threads until the condition holds or 5 s passed. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each 20 ms slice of work; on timeout it returns quietly and
        // the caller's assertions report the failure.
        long end = System.currentTimeMillis() + 5_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            NetworkTestSupport.run(20);
        }
    }

    /**
     * The ad's blocker as it is when both scans of its page (the injected script's entries and the
     * polled ones) match the blocked URL at once: each waits up to 1 s for the other, and neither
     * has remembered the URL yet.
     */
    static void scansMatchAtOnce(AdAdapter adapter) {
        // Two parties, so the two scans' match calls are held until both arrive and then run
        // together.
        CyclicBarrier both = new CyclicBarrier(2);
        ((BaseAdAdapter) adapter).webViewAdManager.blocker.blockerConfig = new AdUrlMatcher() {
            @Override
            public BlockMatch matchUrl(String url, String resourceType) throws JSONException {
                try {
                    // A lone call waits its full second; the timeout breaks the barrier, after
                    // which later calls pass at once without waiting.
                    both.await(1, TimeUnit.SECONDS);
                } catch (Exception alone) {
                }
                // Delegates to a fresh matcher, so the verdict is the normal one and only its
                // timing changes.
                return new AdUrlMatcher().matchUrl(url, resourceType);
            }
        };
    }

    /** The app heard once that the ad was blocked. */
    private void assertBlocked(Object ad, AdFormat format) {
        // Exactly one report, so a duplicate from a second scan or a second ad fails here.
        assertEquals(1, blocks.size());
        for (NetworkTestSupport.Blocked block : blocks) {
            assertSame(ad, block.ad);
            assertEquals(format, block.format);
            assertTrue(block.reasons.length > 0);
        }
        // Emptying the list lets the next ad in the same test be checked from zero.
        blocks.clear();
    }

    @Test
    public void bannerWithBlockedCreativeIsReportedToTheAppAndCleanOneIsNot() throws Exception {
        initialize();
        AdView blocked = new AdView(app);
        MibeFen.addBannerView(AdSdk.ADMOB, blocked, ahListener);
        AdManagerAdView clean = new AdManagerAdView(app);
        MibeFen.addBannerView(AdSdk.GAM, clean, ahListener);
        AdAdapter2 blockedWrapper = (AdAdapter2) MibeFenTestSupport.registered(MibeFen.adReferences.bannerAds, blocked);
        AdAdapter2 cleanWrapper = (AdAdapter2) MibeFenTestSupport.registered(MibeFen.adReferences.bannerAds, clean);

        // The AdMob banner gets the blocked creative and the GAM one the clean creative.
        blocked.loadAd(creative(BLOCKED), servedBy(ADMOB_ADAPTER));
        clean.loadAd(creative(CLEAN), servedBy(GAM_ADAPTER));
        // Waits both for the block report and for the clean banner to leave UNKNOWN, since the two
        // verdicts may arrive in either order.
        await(() -> !blocks.isEmpty() && cleanWrapper.getStateResult() != AdStateResult.UNKNOWN);

        assertBlocked(blocked, AdFormat.BANNER);
        assertEquals(AdStateResult.BLOCKED, blockedWrapper.getStateResult());
        assertEquals(AdStateResult.VERIFIED, cleanWrapper.getStateResult());
    }

    @Test
    public void aBannerWhosePageIsScannedTwiceAtOnceIsReportedOnce() throws Exception {
        initialize();
        AdView blocked = new AdView(app);
        MibeFen.addBannerView(AdSdk.ADMOB, blocked, ahListener);
        AdAdapter2 wrapper = (AdAdapter2) MibeFenTestSupport.registered(MibeFen.adReferences.bannerAds, blocked);
        blocked.loadAd(creative(BLOCKED), servedBy(ADMOB_ADAPTER));
        // Installed after the load, so both scans of this page go through the paired matcher.
        scansMatchAtOnce(((AdWrapper2<?>) wrapper).adapter);
        await(() -> !blocks.isEmpty());
        // Extra run time after the first report, so a second report from the other scan would have
        // had time to arrive before blocks is counted.
        NetworkTestSupport.run(1000);

        assertBlocked(blocked, AdFormat.BANNER);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
    }

    @Test
    public void fullScreenStatesAreBlockedOrVerifiedFromTheCreative() throws Exception {
        initialize();
        AHAdMobInterstitialAd interstitial = new AHAdMobInterstitialAd();
        // MibeFen hands back a proxy of the app's empty callback; loading through that proxy is
        // what lets MibeFen see the ad.
        InterstitialAdLoadCallback interstitialProxy = MibeFen.addInterstitial(AdSdk.ADMOB, interstitial, new InterstitialAdLoadCallback() {
        }, ahListener);
        InterstitialAd.load(app, "admob-interstitial", creative(BLOCKED), null, servedBy(ADMOB_ADAPTER), interstitialProxy);
        await(() -> !blocks.isEmpty());
        // The report carries the AdMob ad object held inside the wrapper, not the wrapper the app
        // created.
        assertBlocked(interstitial.getAdMobInterstitialAd(), AdFormat.INTERSTITIAL);
        assertEquals(AdStateResult.BLOCKED, MibeFen.getInterstitialState(interstitial));

        AHGamRewardedAd blockedRewarded = new AHGamRewardedAd();
        RewardedAdLoadCallback gamProxy = MibeFen.addRewardedAd(AdSdk.GAM, blockedRewarded, new RewardedAdLoadCallback() {
        }, ahListener);
        RewardedAd.load(app, "gam-rewarded", creative(BLOCKED), null, servedBy(GAM_ADAPTER), gamProxy);
        await(() -> !blocks.isEmpty());
        // Only one report is expected here because assertBlocked emptied the list after the
        // interstitial.
        assertBlocked(blockedRewarded.getGamRewardedAd(), AdFormat.REWARDED);
        assertEquals(AdStateResult.BLOCKED, MibeFen.getRewardedState(blockedRewarded));

        AHAdMobRewardedAd cleanRewarded = new AHAdMobRewardedAd();
        RewardedAdLoadCallback admobProxy = MibeFen.addRewardedAd(AdSdk.ADMOB, cleanRewarded, new RewardedAdLoadCallback() {
        }, ahListener);
        RewardedAd.load(app, "admob-rewarded", creative(CLEAN), null, servedBy(ADMOB_ADAPTER), admobProxy);
        // The clean ad is shown before its verdict is awaited.
        show(cleanRewarded.getAdMobRewardedAd());
        await(() -> MibeFen.getRewardedState(cleanRewarded) != AdStateResult.UNKNOWN);
        assertEquals(AdStateResult.VERIFIED, MibeFen.getRewardedState(cleanRewarded));

        AHAdmobRewardedInterstitialAd blockedRi = new AHAdmobRewardedInterstitialAd();
        RewardedInterstitialAdLoadCallback riProxy = MibeFen.addRewardedInterstitialAd(AdSdk.ADMOB, blockedRi, new RewardedInterstitialAdLoadCallback() {
        }, null, ahListener);
        RewardedInterstitialAd.load(app, "admob-ri", creative(BLOCKED), null, servedBy(ADMOB_ADAPTER), riProxy);
        await(() -> !blocks.isEmpty());
        assertBlocked(blockedRi.getRewardedInterstitialAd(), AdFormat.REWARDED_INTERSTITIAL);
        assertEquals(AdStateResult.BLOCKED, MibeFen.getRewardedInterstitialState(blockedRi));

        AHGAMRewardedInterstitialAd cleanRi = new AHGAMRewardedInterstitialAd();
        RewardedInterstitialAdLoadCallback gamRiProxy = MibeFen.addRewardedInterstitialAd(AdSdk.GAM, cleanRi, new RewardedInterstitialAdLoadCallback() {
        }, null, ahListener);
        RewardedInterstitialAd.load(app, "gam-ri", creative(CLEAN), null, servedBy(GAM_ADAPTER), gamRiProxy);
        show(cleanRi.getRewardedInterstitialAd());
        await(() -> MibeFen.getRewardedInterstitialState(cleanRi) != AdStateResult.UNKNOWN);
        assertEquals(AdStateResult.VERIFIED, MibeFen.getRewardedInterstitialState(cleanRi));
        // None of the clean ads left a report behind.
        assertTrue(blocks.isEmpty());

        // Removed ads are released; their state is unknown again.
        MibeFen.removeInterstitial(interstitial);
        MibeFen.removeRewardedAd(cleanRewarded);
        MibeFen.removeRewardedInterstitialAd(blockedRi);
        // Removing an ad drops its verdict, whether it was blocked or verified.
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialState(interstitial));
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getRewardedState(cleanRewarded));
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getRewardedInterstitialState(blockedRi));
    }

    /** The app loads a Fyber full-screen ad with the listener MibeFen handed back for it. */
    private Object loadFyber(boolean rewarded, String placement, String url) {
        // Fyber ads are built from the placement alone; the ad object is what later reports and
        // state lookups refer to.
        Object ad = rewarded ? new FyberRewardedAd(placement) : new FyberInterstitialAd(placement);
        // Extras built by FyberIntegrationTest, with a creative id made from the placement, for
        // example c-spot-i1.
        Map<String, String> extras = FyberIntegrationTest.extras("c-" + placement, "4", "display");
        if (rewarded) {
            // The listener MibeFen returns for the do-nothing app listener is the one set on
            // Fyber, so Fyber's callbacks pass through MibeFen.
            Rewarded.setRewardedListener(MibeFen.addRewardedAd(AdSdk.FYBER, ad, MibeFenTestSupport.listenerOf(RewardedListener.class), ahListener));
            Rewarded.request(app, placement, extras, creative(url), false);
        } else {
            Interstitial.setInterstitialListener(MibeFen.addInterstitial(AdSdk.FYBER, ad, MibeFenTestSupport.listenerOf(InterstitialListener.class), ahListener));
            Interstitial.request(app, placement, extras, creative(url), false);
        }
        return ad;
    }

    /** The app shows the ad and closes it; its state is read before the close, which releases an interstitial's. */
    private void showAndCloseFyber(Object ad, AdStateResult expected) throws Exception {
        // The same helper serves both kinds, so the type of the ad decides the placement getter,
        // the state lookup and the show and hide calls.
        boolean rewarded = ad instanceof FyberRewardedAd;
        String placement = rewarded ? ((FyberRewardedAd) ad).getPlacementId() : ((FyberInterstitialAd) ad).getPlacementId();
        Supplier<AdStateResult> state = () -> rewarded ? MibeFen.getRewardedState(ad) : MibeFen.getInterstitialState(ad);
        if (rewarded) Rewarded.show(app, placement); else Interstitial.show(app, placement);
        // Building the fullscreen activity gives the shown ad its screen in Robolectric.
        Robolectric.buildActivity(InneractiveFullscreenAdActivity.class).setup();
        // For VERIFIED this waits until no report is pending; for BLOCKED it waits until a report
        // has arrived.
        await(() -> state.get() == expected && blocks.isEmpty() == (expected == AdStateResult.VERIFIED));
        assertEquals(placement, expected, state.get());
        // assertBlocked clears the report, so the next line holds for both outcomes.
        if (expected == AdStateResult.BLOCKED) assertBlocked(ad, rewarded ? AdFormat.REWARDED : AdFormat.INTERSTITIAL);
        assertTrue(blocks.isEmpty());
        // Hiding runs last because, for an interstitial, closing releases its state.
        if (rewarded) Rewarded.hide(placement); else Interstitial.hide(placement);
    }

    @Test
    public void fyberFullScreenAdsAreEachJudgedOnTheirOwnCreative() throws Exception {
        initialize();
        // The verdict of each placement is checked before the next one is loaded.
        showAndCloseFyber(loadFyber(false, "spot-i1", BLOCKED), AdStateResult.BLOCKED);
        // An interstitial waits, loaded, while rewarded ads are shown.
        Object interstitial = loadFyber(false, "spot-i2", CLEAN);
        showAndCloseFyber(loadFyber(true, "spot-r1", CLEAN), AdStateResult.VERIFIED);
        showAndCloseFyber(loadFyber(true, "spot-r2", BLOCKED), AdStateResult.BLOCKED);
        // The placement of a closed ad loads a new one.
        showAndCloseFyber(loadFyber(true, "spot-r1", BLOCKED), AdStateResult.BLOCKED);
        showAndCloseFyber(interstitial, AdStateResult.VERIFIED);
    }

    @Test
    public void nativeAdsAreJudgedByTheirContent() throws Exception {
        NativeAd admob = new NativeAd(new JSONObject().put("headline", "h").put("icon", BLOCKED).toString(), null, null);
        // Before initialization the SDK gives UNKNOWN even for the blocked icon.
        assertEquals(AdStateResult.UNKNOWN, MibeFen.shouldBlockNativeAd(AdSdk.ADMOB, admob).getAdStateResult());

        initialize();
        // Each row holds the SDK, the native ad object and the expected verdict; the blocked URL
        // sits in a different field per network.
        Object[][] cases = {
                {AdSdk.ADMOB, admob, AdStateResult.BLOCKED},
                {AdSdk.ADMOB, new NativeAd(new JSONObject().put("headline", "h").put("icon", CLEAN).toString(), null, null), AdStateResult.VERIFIED},
                {AdSdk.GAM, new NativeCustomFormatAd(new JSONObject().put("Headline", "h").put("ClickUrl", BLOCKED).toString(), null), AdStateResult.BLOCKED},
                {AdSdk.INMOBI, inMobi(BLOCKED), AdStateResult.BLOCKED},
                {AdSdk.MINTEGRAL, new CampaignEx("1", 2L, "r", "p", "u", creative(BLOCKED)), AdStateResult.BLOCKED},
                {AdSdk.FACEBOOK, facebook(BLOCKED), AdStateResult.BLOCKED},
                {AdSdk.FACEBOOK, facebook(CLEAN), AdStateResult.VERIFIED},
        };
        for (Object[] c : cases) {
            // This overload also takes an ad unit; the row's SDK name prefixes the failure
            // message.
            assertEquals(c[0] + " native", c[2], MibeFen.shouldBlockNativeAd((AdSdk) c[0], c[1], "unit").getAdStateResult());
        }
        // A MAX ad's content is the SDK's current ad, so each is judged right after it loads.
        for (String url : new String[]{BLOCKED, CLEAN}) {
            MaxAdImpl max = new MaxAdImpl(app, "max-native", "AppLovin", "AppLovinMediationAdapter", "cid", "<a href=\"" + url + "\">ad</a>", true);
            // A reference comparison, which works because url is taken from an array holding the
            // very constants.
            assertEquals(url == BLOCKED ? AdStateResult.BLOCKED : AdStateResult.VERIFIED, MibeFen.shouldBlockNativeAd(AdSdk.MAX, max).getAdStateResult());
        }
        // A native ad is judged once and never registered.
        assertTrue(MibeFen.adReferences.nativeAds.isEmpty());
    }

    @Test
    public void debugBlockAllOfTheAppsConfigurationBlocksCleanAds() throws Exception {
        // Initializes with debug settings in the app's configuration instead of the bare key used
        // by initialize().
        MibeFen.initialize(app, new AHSdkConfiguration(MibeFenTestSupport.KEY)
                .setDebugSettings(new AHSdkDebugSettings(true, true, null)), null);
        MibeFenTestSupport.awaitInitialization();
        NativeAd clean = new NativeAd(new JSONObject().put("headline", "h").put("icon", CLEAN).toString(), null, null);
        // The icon is the clean URL, so only the debug settings can explain the BLOCKED verdict.
        assertEquals(AdStateResult.BLOCKED, MibeFen.shouldBlockNativeAd(AdSdk.ADMOB, clean).getAdStateResult());
    }

    private InMobiNative inMobi(String url) throws Exception {
        InMobiNative ad = new InMobiNative(app, 5L);
        // The URL is both the landing page and the link in the markup.
        ad.load("cid", new JSONObject().put("title", "t").put("landingPage", url), "<a href=\"" + url + "\">x</a>");
        return ad;
    }

    private com.facebook.ads.NativeAd facebook(String url) throws Exception {
        com.facebook.ads.NativeAd ad = new com.facebook.ads.NativeAd(app, "fb-native");
        // The link field carries the URL that decides the verdict.
        ad.loadAd(new JSONObject().put("title", "t").put("link", url).toString(), null);
        return ad;
    }
}
