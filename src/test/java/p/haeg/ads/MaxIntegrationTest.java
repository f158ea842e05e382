/*
 * Drives AppLovin MAX banners, interstitials, rewarded and native ads through AdWrapperFactory
 * wrappers. AnsweringWebViewShadow answers the WebView page loads, and a local backend started by
 * NetworkTestSupport supplies the block list. For each format, a creative requesting BLOCKED_URL
 * must yield one block report with its ad unit and format and a BLOCKED state. A creative
 * requesting CLEAN_URL must yield no report, VERIFIED, and the app listener's full event sequence.
 * setUp starts the backend, clears the reflective search caches and installs per-format configs
 * before any wrapper exists; tearDown stops the backend.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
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
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/** AppLovin MAX: each format started at its L1 wrapper, with the block list from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnsweringWebViewShadow.class)
public class MaxIntegrationTest {

    /**
     * The adapter name passed to every loadAd and MaxAdImpl call in this class.
     */
    private static final String ADAPTER = "AppLovinMediationAdapter";
    private BackendStandIn server;
    private final List<NetworkTestSupport.Blocked> blocked = new CopyOnWriteArrayList<>();
    private final List<String> appEvents = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        // The caches are cleared before configs and wrappers exist, so no field path cached by an
        // earlier test is reused for these ad objects.
        forgetFieldPaths();
        NetworkTestSupport.networkConfig("applovin", "banner", new JSONObject("{\"wv\":{\"md\":3},\"max_adview\":{\"md\":3},\"tag\":{\"keys\":[\"ad_id\",\"html\"],\"md\":3}}"));
        // A single config object is installed for both interstitial and rewarded.
        JSONObject fullScreen = new JSONObject("{\"raw\":{\"keys\":[\"ads\"],\"md\":4},\"core\":{\"md\":3},\"wv\":{\"md\":6},\"sdk\":{\"md\":3},\"adv\":{\"md\":3},\"pwv\":{\"md\":6},\"dpc\":{\"initialDelayMS\":20,\"timeoutMS\":200}}");
        NetworkTestSupport.networkConfig("applovin", "interstitial", fullScreen);
        NetworkTestSupport.networkConfig("applovin", "rewarded", fullScreen);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Only the backend is stopped here; wrappers created in these tests are not released.
        NetworkTestSupport.stopBackend(server);
    }

    /**
     * The reflective searches cache the field path that found an object, per process; tests that
     * hand the same search ad objects of another shape start from empty caches.
     */
    static void forgetFieldPaths() {
        // Each search keeps its path cache in a static adMap, and all three are cleared together.
        AdObjectFinder.cache.adMap.clear();
        ReflectionJsonFinder.typeCache.adMap.clear();
        ObjectTextSearch.searchCache.adMap.clear();
    }

    private static String creative(String url) {
        // A minimal page whose only content is a script tag, so loading it requests url.
        return "<html><script src=\"" + url + "\"></script></html>";
    }

    /**
     * The app's own banner listener; every callback appends its name to appEvents.
     */
    private final MaxAdViewAdListener bannerListener = new MaxAdViewAdListener() {
        public void onAdExpanded(MaxAd ad) { appEvents.add("expanded"); }
        public void onAdCollapsed(MaxAd ad) { appEvents.add("collapsed"); }
        public void onAdLoaded(MaxAd ad) { appEvents.add("loaded"); }
        public void onAdDisplayed(MaxAd ad) { appEvents.add("displayed"); }
        public void onAdHidden(MaxAd ad) { appEvents.add("hidden"); }
        public void onAdClicked(MaxAd ad) { appEvents.add("clicked"); }
        public void onAdLoadFailed(String adUnitId, MaxError error) { appEvents.add("failed"); }
        public void onAdDisplayFailed(MaxAd ad, MaxError error) { appEvents.add("displayFailed"); }
    };

    /**
     * The app listener is set on the view before wrapping, and the factory's app-listener argument
     * is null.
     */
    private AdAdapter2 wrapBanner(MaxAdView view) throws Exception {
        view.setListener(bannerListener);
        return AdWrapperFactory.createAd(AdPlacementType.MAX_BANNER, new AdEventReporter(), view, null, NetworkTestSupport.recordBlocks(blocked), null);
    }

    @Test
    public void bannerWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        MaxAdView view = new MaxAdView("max-banner-1", activity);
        AdAdapter2 wrapper = wrapBanner(view);
        // Here the wrapper's listener is also set on the view explicitly; the clean banner test
        // relies on wrapBanner alone.
        view.setListener((MaxAdViewAdListener) wrapper.getAdObject());
        view.loadAd("AppLovin", ADAPTER, "cr-1", creative(NetworkTestSupport.BLOCKED_URL));
        // Waits, with a limit of 3000, for a WebView to load url. Unlike
        // NetworkTestSupport.pageLoads, it is not handed a view.
        AnsweringWebViewShadow.pageLoads(3000, NetworkTestSupport.BLOCKED_URL);

        // The report is checked right after pageLoads, without polling.
        assertEquals(1, blocked.size());
        assertEquals("max-banner-1", blocked.get(0).adUnitId);
        assertEquals(AdFormat.BANNER, blocked.get(0).format);
        assertTrue(blocked.get(0).reasons.length > 0);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
        // The blocked banner still passed both loaded and displayed to the app.
        assertEquals(List.of("loaded", "displayed"), appEvents);
    }

    @Test
    public void cleanBannerPassesTheAppsCallbacksAndIsVerified() throws Exception {
        MaxAdView view = new MaxAdView("max-banner-1", activity);
        AdAdapter2 wrapper = wrapBanner(view);
        view.loadAd("AppLovin", ADAPTER, "cr-2", creative(NetworkTestSupport.CLEAN_URL));
        AnsweringWebViewShadow.pageLoads(3000, NetworkTestSupport.CLEAN_URL);

        assertTrue(blocked.isEmpty());
        assertEquals(List.of("loaded", "displayed"), appEvents);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
    }

    /**
     * One listener serves both full-screen formats: MaxRewardedAdListener extends MaxAdListener,
     * so it also fits the interstitial wrapper.
     */
    private final MaxRewardedAdListener fullScreenListener = new MaxRewardedAdListener() {
        public void onRewardedVideoStarted(MaxAd ad) { appEvents.add("started"); }
        public void onRewardedVideoCompleted(MaxAd ad) { appEvents.add("completed"); }
        public void onUserRewarded(MaxAd ad, MaxReward reward) { appEvents.add("rewarded"); }
        public void onAdLoaded(MaxAd ad) { appEvents.add("loaded"); }
        public void onAdDisplayed(MaxAd ad) { appEvents.add("displayed"); }
        public void onAdHidden(MaxAd ad) { appEvents.add("hidden"); }
        public void onAdClicked(MaxAd ad) { appEvents.add("clicked"); }
        public void onAdLoadFailed(String adUnitId, MaxError error) { appEvents.add("failed"); }
        public void onAdDisplayFailed(MaxAd ad, MaxError error) { appEvents.add("displayFailed"); }
    };

    /** Loads and shows a MAX interstitial through its wrapper; the web engine loads url. */
    private AdAdapter2 showInterstitial(String url) throws Exception {
        MaxInterstitialAd ad = new MaxInterstitialAd("max-inter-1", activity);
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.MAX_INTERSTITIAL, new AdEventReporter(), ad, fullScreenListener, NetworkTestSupport.recordBlocks(blocked), null);
        // The ad calls the wrapper's listener, which forwards to fullScreenListener.
        ad.setListener((MaxAdListener) wrapper.getAdObject());
        ad.loadAd("AppLovin", ADAPTER, "cr-3", creative(url));
        // run(300) sits between load and show, as in showRewarded.
        NetworkTestSupport.run(300);
        ad.showAd();
        AnsweringWebViewShadow.pageLoads(3000, url);
        // Click and close follow the page load, so the clean event list ends with clicked and then
        // hidden.
        ad.clickAd();
        ad.closeAd();
        return wrapper;
    }

    @Test
    public void interstitialWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        AdAdapter2 wrapper = showInterstitial(NetworkTestSupport.BLOCKED_URL);

        assertEquals(1, blocked.size());
        assertEquals("max-inter-1", blocked.get(0).adUnitId);
        assertEquals(AdFormat.INTERSTITIAL, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
    }

    @Test
    public void cleanInterstitialPassesTheAppsCallbacksAndIsVerified() throws Exception {
        AdAdapter2 wrapper = showInterstitial(NetworkTestSupport.CLEAN_URL);

        assertTrue(blocked.isEmpty());
        // The order follows showInterstitial: load, show, click, close.
        assertEquals(List.of("loaded", "displayed", "clicked", "hidden"), appEvents);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
    }

    /** Loads and shows a MAX rewarded ad through its wrapper; the web engine loads url. */
    private AdAdapter2 showRewarded(String url) throws Exception {
        MaxRewardedAd ad = new MaxRewardedAd("max-rewarded-1", activity);
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.MAX_REWARDED_AD, new AdEventReporter(), ad, fullScreenListener, NetworkTestSupport.recordBlocks(blocked), null);
        ad.setListener((MaxRewardedAdListener) wrapper.getAdObject());
        ad.loadAd("AppLovin", ADAPTER, "cr-4", creative(url));
        NetworkTestSupport.run(300);
        ad.showAd();
        AnsweringWebViewShadow.pageLoads(3000, url);
        // There is no click here; the clean rewarded list has started, completed and rewarded
        // between displayed and hidden instead.
        ad.closeAd();
        return wrapper;
    }

    @Test
    public void rewardedWhoseCreativeLoadsABlockedDomainIsBlocked() throws Exception {
        AdAdapter2 wrapper = showRewarded(NetworkTestSupport.BLOCKED_URL);

        assertEquals(1, blocked.size());
        assertEquals("max-rewarded-1", blocked.get(0).adUnitId);
        assertEquals(AdFormat.REWARDED, blocked.get(0).format);
        assertEquals(AdStateResult.BLOCKED, wrapper.getStateResult());
    }

    @Test
    public void cleanRewardedPassesTheAppsCallbacksAndIsVerified() throws Exception {
        AdAdapter2 wrapper = showRewarded(NetworkTestSupport.CLEAN_URL);

        assertTrue(blocked.isEmpty());
        assertEquals(List.of("loaded", "displayed", "started", "completed", "rewarded", "hidden"), appEvents);
        assertEquals(AdStateResult.VERIFIED, wrapper.getStateResult());
    }

    @Test
    public void nativeAdWhoseCreativeNamesABlockedDomainIsBlocked() throws Exception {
        // The native ad is a MaxAdImpl built directly with the creative markup. No page is loaded,
        // so the block comes from the markup naming BLOCKED_URL.
        MaxAd nativeAd = new MaxAdImpl(activity, "max-native-1", "AppLovin", ADAPTER, "cr-5", creative(NetworkTestSupport.BLOCKED_URL), true);
        // The AdResult is taken at creation, before run(300), and its state is read after that
        // run.
        AdResult result = AdWrapperFactory.createAd(AdPlacementType.MAX_NATIVE_AD, new AdEventReporter(), nativeAd, null, NetworkTestSupport.recordBlocks(blocked), null).getAdResult();
        NetworkTestSupport.run(300);

        assertEquals(AdStateResult.BLOCKED, result.getAdStateResult());
        assertEquals(1, blocked.size());
        assertSame(nativeAd, blocked.get(0).ad);
        assertEquals("max-native-1", blocked.get(0).adUnitId);
        assertEquals(AdFormat.NATIVE, blocked.get(0).format);
    }

    @Test
    public void cleanNativeAdIsVerified() throws Exception {
        // Unlike the blocked native test, no run call comes between creation and the checks.
        MaxAd nativeAd = new MaxAdImpl(activity, "max-native-1", "AppLovin", ADAPTER, "cr-6", creative(NetworkTestSupport.CLEAN_URL), true);
        AdResult result = AdWrapperFactory.createAd(AdPlacementType.MAX_NATIVE_AD, new AdEventReporter(), nativeAd, null, NetworkTestSupport.recordBlocks(blocked), null).getAdResult();

        assertEquals(AdStateResult.VERIFIED, result.getAdStateResult());
        assertTrue(blocked.isEmpty());
    }
}
