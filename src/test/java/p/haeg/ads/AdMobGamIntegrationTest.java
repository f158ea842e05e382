/*
 * Drives AdMob and GAM ads under Robolectric, with a backend that NetworkTestSupport starts for
 * each test. The ads covered are banners, interstitials, rewarded and rewarded interstitial ads,
 * and native and custom native ads. Every ad carries a ResponseInfo from servedBy naming the
 * mediation adapter class, and the placement type given to AdWrapperFactory.createAd picks the
 * adapter each test expects. Banners are wrapped after the app has set its own AdListener on the
 * view. Full-screen ads are loaded through the load callback taken from the wrapper, which fills
 * the app's holder and calls the app's callback. Tests check block reports, the wrapper's state,
 * the order of the app's events, and that release gives back the app's own listener or callback.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.mibefen.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;
import com.mibefen.sdk.engine.AdResult;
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

/** AdMob and GAM ads wrapped from the L1 wrapper AdWrapperFactory builds, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdMobGamIntegrationTest {

    /**
     * servedBy sets one of these class names as the adapter that served an ad.
     */
    static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    static final String GAM_ADAPTER = "com.google.ads.mediation.admanager.AdManagerAdapter";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These lists are CopyOnWriteArrayList, so callbacks may add to them off the test thread while
     * the test reads them.
     */
    private final List<NetworkTestSupport.Blocked> blocks = new CopyOnWriteArrayList<>();
    private final List<String> appEvents = new CopyOnWriteArrayList<>();
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        NetworkTestSupport.stopBackend(server);
    }

    static String creative(String url) {
        // The script from url is the page's only resource, so the URL decides between a blocked
        // and a clean verdict.
        return "<html><body><script src=\"" + url + "\"></script></body></html>";
    }

    static ResponseInfo servedBy(String adapterClass) {
        // The same class is both the response's adapter and its only adapter entry, whose second
        // argument is null.
        return new ResponseInfo(adapterClass, List.of(new AdapterResponseInfo(adapterClass, null)));
    }

    private AdListener appBannerListener() {
        // Each event is logged under a short name, so tests can compare the full order the app
        // heard.
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                appEvents.add("loaded");
            }

            @Override
            public void onAdClicked() {
                appEvents.add("clicked");
            }

            @Override
            public void onAdOpened() {
                appEvents.add("opened");
            }

            @Override
            public void onAdClosed() {
                appEvents.add("closed");
            }
        };
    }

    private AdAdapter2 banner(AdPlacementType type, String network, String adapter, BaseAdView view, AdListener appListener, String url) throws Exception {
        // The ad unit becomes the network plus -banner, for example admob-banner, which
        // assertBlocked later expects in the report.
        view.setAdUnitId(network + "-banner");
        view.setAdListener(appListener);
        // The view already holds the app's listener, so none is passed here, and the wrapper is in
        // place before loadAd runs.
        AdAdapter2 wrapper = AdWrapperFactory.createAd(type, new AdEventReporter(), view, null, NetworkTestSupport.recordBlocks(blocks), null);
        view.loadAd(creative(url), servedBy(adapter));
        NetworkTestSupport.pageLoads(NetworkTestSupport.webViewIn(view), 3000, url);
        return wrapper;
    }

    private void assertBlocked(Object ad, String adUnit, AdFormat format, AdAdapter2 wrapper) {
        // Expects exactly one report, for that ad, ad unit and format, with a reason, and the
        // wrapper's state must be BLOCKED.
        assertEquals(1, blocks.size());
        assertSame(ad, blocks.get(0).ad);
        assertEquals(adUnit, blocks.get(0).adUnitId);
        assertEquals(format, blocks.get(0).format);
        assertTrue(blocks.get(0).reasons.length > 0);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
    }

    @Test
    public void admobBannerWithBlockedCreativeIsBlocked() throws Exception {
        AdView view = new AdView(app);
        AdListener appListener = appBannerListener();
        AdAdapter2 wrapper = banner(AdPlacementType.ADMOB_BANNER, "admob", ADMOB_ADAPTER, view, appListener, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof AdMobBannerAd);
        assertBlocked(view, "admob-banner", AdFormat.BANNER, wrapper);
        // Only loaded, because this test neither clicks nor closes the banner.
        assertEquals(List.of("loaded"), appEvents);
        // Release puts the app's own listener back on the view.
        wrapper.release();
        assertSame(appListener, view.getAdListener());
    }

    @Test
    public void gamBannerWithCleanCreativeIsVerified() throws Exception {
        AdManagerAdView view = new AdManagerAdView(app);
        AdAdapter2 wrapper = banner(AdPlacementType.GAM_BANNER, "gam", GAM_ADAPTER, view, appBannerListener(), NetworkTestSupport.CLEAN_URL);
        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof GamBannerAdapter);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        // Clicking and closing give the app clicked, opened and closed; run(200) lets queued work
        // finish before the list is compared.
        view.clickAd();
        view.closeAd();
        NetworkTestSupport.run(200);

        assertTrue(blocks.isEmpty());
        assertEquals(List.of("loaded", "clicked", "opened", "closed"), appEvents);
    }

    /**
     * The app's own full-screen callback; the release checks compare the ad's callback with this
     * instance.
     */
    private final FullScreenContentCallback appFullScreen = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            appEvents.add("showed");
        }

        @Override
        public void onAdClicked() {
            appEvents.add("clicked");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            appEvents.add("dismissed");
        }
    };

    /** The app's part on load: it hears of the ad and sets its own full-screen callback. */
    private void appLoaded(FullScreenAd ad) {
        appEvents.add("loaded");
        // Set on the loaded ad that the wrapper passed on, so this is the callback release must
        // put back.
        ad.setFullScreenContentCallback(appFullScreen);
    }

    /** Wraps the holder, then loads an ad through the load callback the wrapper hands back. */
    private AdAdapter2 wrap(AdPlacementType type, Object holder, Object appLoadCallback) throws Exception {
        // The app's load callback goes in as the listener argument, and no ad unit id is passed.
        return AdWrapperFactory.createAd(type, new AdEventReporter(), holder, appLoadCallback, NetworkTestSupport.recordBlocks(blocks), null);
    }

    /** The page of a loaded full-screen ad loads its resources. */
    private static void pageOf(FullScreenAd ad, String url) throws Exception {
        // run(300) lets the load settle before the WebView inside the ad is searched for and its
        // fetch of url is awaited.
        NetworkTestSupport.run(300);
        NetworkTestSupport.pageLoads(AdObjectFinder.findAdObjectSimple(WebView.class, ad, 3), 3000, url);
    }

    /** A clean ad is shown, tapped and closed; the app hears each event through the SDK's proxy. */
    private void showCleanAd(FullScreenAd ad, AdAdapter2 wrapper) throws Exception {
        pageOf(ad, NetworkTestSupport.CLEAN_URL);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // show starts AdActivity from host, and Robolectric does not create started activities
        // itself, so the intent recorded on host is used to build and set it up.
        ad.show(host);
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The WebView is looked up again once the ad's screen exists, and its load of the clean
        // URL is awaited with a limit of 1000.
        NetworkTestSupport.pageLoads(AdObjectFinder.findAdObjectSimple(WebView.class, ad, 3), 1000, NetworkTestSupport.CLEAN_URL);
        ad.clickAd();
        assertTrue(blocks.isEmpty());
        // The verdict is checked while the ad is still on screen.
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
        // Pausing, stopping and destroying the ad's activity ends the ad; run(200) then lets the
        // dismissed event reach the app.
        screen.pause().stop().destroy();
        NetworkTestSupport.run(200);
        assertEquals(List.of("loaded", "showed", "clicked", "dismissed"), appEvents);
    }

    @Test
    public void admobInterstitialWithBlockedCreativeIsBlocked() throws Exception {
        AHAdMobInterstitialAd holder = new AHAdMobInterstitialAd();
        AdAdapter2 wrapper = wrap(AdPlacementType.ADMOB_INTERSTITIAL, holder, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                appLoaded(ad);
            }
        });
        InterstitialAd.load(app, "admob-interstitial", creative(NetworkTestSupport.BLOCKED_URL), null, servedBy(ADMOB_ADAPTER), (InterstitialAdLoadCallback) wrapper.getAdObject());
        // The holder has the ad only through the wrapper's callback, since the app's callback went
        // to createAd, not to load.
        InterstitialAd ad = holder.getAdMobInterstitialAd();
        pageOf(ad, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof AdMobInterstitialAd);
        assertBlocked(ad, "admob-interstitial", AdFormat.INTERSTITIAL, wrapper);
        // Only loaded, because this blocked ad is never shown.
        assertEquals(List.of("loaded"), appEvents);
        // Release puts the app's own callback back on the ad.
        wrapper.release();
        assertSame(appFullScreen, ad.getFullScreenContentCallback());
    }

    @Test
    public void gamInterstitialWithCleanCreativeIsVerified() throws Exception {
        AHGamInterstitialAd holder = new AHGamInterstitialAd();
        AdAdapter2 wrapper = wrap(AdPlacementType.GAM_INTERSTITIAL, holder, new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                appLoaded(ad);
            }
        });
        AdManagerInterstitialAd.load(app, "gam-interstitial", creative(NetworkTestSupport.CLEAN_URL), null, servedBy(GAM_ADAPTER), (AdManagerInterstitialAdLoadCallback) wrapper.getAdObject());

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof InterstitialAdAdapter);
        showCleanAd(holder.getGamInterstitialAd(), wrapper);
        // Once the ad is dismissed the holder no longer returns it.
        assertNull(holder.getGamInterstitialAd());
    }

    @Test
    public void admobRewardedWithCleanCreativeIsVerified() throws Exception {
        AHAdMobRewardedAd holder = new AHAdMobRewardedAd();
        AdAdapter2 wrapper = wrap(AdPlacementType.ADMOB_REWARDED_AD, holder, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                appLoaded(ad);
            }
        });
        RewardedAd.load(app, "admob-rewarded", creative(NetworkTestSupport.CLEAN_URL), null, servedBy(ADMOB_ADAPTER), (RewardedAdLoadCallback) wrapper.getAdObject());

        // ADMOB_REWARDED_AD selects RewardedAdapter3.
        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof RewardedAdapter3);
        showCleanAd(holder.getAdMobRewardedAd(), wrapper);
    }

    @Test
    public void gamRewardedWithBlockedCreativeIsBlocked() throws Exception {
        AHGamRewardedAd holder = new AHGamRewardedAd();
        // The load callback type is the same as in the AdMob rewarded test; the placement type and
        // the served-by class differ.
        AdAdapter2 wrapper = wrap(AdPlacementType.GAM_REWARDED_AD, holder, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                appLoaded(ad);
            }
        });
        RewardedAd.load(app, "gam-rewarded", creative(NetworkTestSupport.BLOCKED_URL), null, servedBy(GAM_ADAPTER), (RewardedAdLoadCallback) wrapper.getAdObject());
        RewardedAd ad = holder.getGamRewardedAd();
        pageOf(ad, NetworkTestSupport.BLOCKED_URL);

        // The blocked ad reported is the RewardedAd the holder returns, under the ad unit
        // gam-rewarded.
        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof GamRewardedAd);
        assertBlocked(ad, "gam-rewarded", AdFormat.REWARDED, wrapper);
    }

    @Test
    public void admobRewardedInterstitialWithBlockedCreativeIsBlocked() throws Exception {
        AHAdmobRewardedInterstitialAd holder = new AHAdmobRewardedInterstitialAd();
        AdAdapter2 wrapper = wrap(AdPlacementType.ADMOB_REWARDED_INTERSTITIAL_AD, holder, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                appLoaded(ad);
            }
        });
        RewardedInterstitialAd.load(app, "admob-ri", creative(NetworkTestSupport.BLOCKED_URL), null, servedBy(ADMOB_ADAPTER), (RewardedInterstitialAdLoadCallback) wrapper.getAdObject());
        RewardedInterstitialAd ad = holder.getRewardedInterstitialAd();
        pageOf(ad, NetworkTestSupport.BLOCKED_URL);

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof AdMobRewardedInterstitialAd);
        // The report carries the REWARDED_INTERSTITIAL format for this placement type.
        assertBlocked(ad, "admob-ri", AdFormat.REWARDED_INTERSTITIAL, wrapper);
    }

    @Test
    public void gamRewardedInterstitialWithCleanCreativeIsVerified() throws Exception {
        AHGAMRewardedInterstitialAd holder = new AHGAMRewardedInterstitialAd();
        AdAdapter2 wrapper = wrap(AdPlacementType.GAM_REWARDED_INTERSTITIAL_AD, holder, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {
                appLoaded(ad);
            }
        });
        RewardedInterstitialAd.load(app, "gam-ri", creative(NetworkTestSupport.CLEAN_URL), null, servedBy(GAM_ADAPTER), (RewardedInterstitialAdLoadCallback) wrapper.getAdObject());

        assertTrue(((AdWrapper2<?>) wrapper).adapter instanceof GamRewardedInterstitialAd);
        showCleanAd(holder.getRewardedInterstitialAd(), wrapper);
    }

    private AdResult nativeVerdict(AdPlacementType type, String network, Object ad) throws Exception {
        // The ad unit is the network plus -native, and no app listener is passed.
        AdAdapter2 wrapper = AdWrapperFactory.createAd(type, new AdEventReporter(), ad, null, NetworkTestSupport.recordBlocks(blocks), network + "-native");
        // The result is taken right after wrapping; run(300) then lets queued work finish before
        // the caller checks the result and blocks.
        AdResult result = wrapper.getAdResult();
        NetworkTestSupport.run(300);
        return result;
    }

    private static String nativeAssets(String iconUrl) throws Exception {
        // The icon is the only URL among the assets, so it decides the verdict.
        return new JSONObject().put("headline", "Fresh fruit").put("body", "Delivered daily").put("icon", iconUrl).toString();
    }

    @Test
    public void admobNativeAdWithBlockedIconIsBlocked() throws Exception {
        NativeAd ad = new NativeAd(nativeAssets(NetworkTestSupport.BLOCKED_URL), null, servedBy(ADMOB_ADAPTER));
        AdResult result = nativeVerdict(AdPlacementType.ADMOB_NATIVEAD, "admob", ad);

        assertEquals(AdStateResult.BLOCKED, result.getAdStateResult());
        assertTrue(result.getReasons().length > 0);
        // Expects exactly one report, naming this NativeAd and the NATIVE format.
        assertEquals(1, blocks.size());
        assertSame(ad, blocks.get(0).ad);
        assertEquals(AdFormat.NATIVE, blocks.get(0).format);
    }

    @Test
    public void gamNativeAdWithCleanAssetsIsVerified() throws Exception {
        NativeAd ad = new NativeAd(nativeAssets(NetworkTestSupport.CLEAN_URL), null, servedBy(GAM_ADAPTER));
        assertEquals(AdStateResult.VERIFIED, nativeVerdict(AdPlacementType.GAM_NATIVEAD, "gam", ad).getAdStateResult());
        assertTrue(blocks.isEmpty());
    }

    @Test
    public void admobCustomNativeAdWithCleanAssetsIsVerified() throws Exception {
        // The image URL sits inside a nested cover object; the blocked case below shows that such
        // a nested URL still decides the verdict.
        NativeCustomFormatAd ad = new NativeCustomFormatAd(new JSONObject().put("title", "Fresh fruit")
                .put("cover", new JSONObject().put("image", NetworkTestSupport.CLEAN_URL)).toString(), null);
        assertEquals(AdStateResult.VERIFIED, nativeVerdict(AdPlacementType.ADMOB_NATIVE_CUSTOM_AD, "admob", ad).getAdStateResult());
        assertTrue(blocks.isEmpty());
    }

    @Test
    public void gamCustomNativeAdWithBlockedImageIsBlocked() throws Exception {
        NativeCustomFormatAd ad = new NativeCustomFormatAd(new JSONObject().put("title", "Fresh fruit")
                .put("cover", new JSONObject().put("image", NetworkTestSupport.BLOCKED_URL)).toString(), null);
        assertEquals(AdStateResult.BLOCKED, nativeVerdict(AdPlacementType.GAM_NATIVE_CUSTOM_AD, "gam", ad).getAdStateResult());
        assertEquals(1, blocks.size());
    }
}
