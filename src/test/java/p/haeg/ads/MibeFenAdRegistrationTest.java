/*
 * Exercises MibeFen's static add and remove calls under Robolectric. For each network, the tests
 * check which registry receives the ad, which wrapper class it is stored as, what proxy listener
 * comes back, and how removing the ad or destroying its parent lifecycle restores the app's own
 * listener. setUp resets MibeFen's static state and runs only the store and event-bridge steps, so
 * registration works with no backend and no background work. The registries are static fields on
 * MibeFen, so the exact sizes asserted below depend on each test starting from that reset. The
 * logged helper reads Robolectric's captured log to match factory messages exactly.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static p.haeg.ads.MibeFenTestSupport.listenerOf;
import static p.haeg.ads.MibeFenTestSupport.registered;

import android.app.Application;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.banner.BannerDetails;
import com.mibefen.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.mibefen.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.mibefen.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;
import com.mibefen.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.mibefen.sdk.engine.mediators.vungle.banner.VungleNativeAdWrapper;
import com.unity3d.services.banners.BannerView;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What MibeFen's add and remove calls build, register, hand back and release, per network. */
@RunWith(RobolectricTestRunner.class)
public class MibeFenAdRegistrationTest {

    /**
     * Robolectric's application, used as the context for every view and ad object the tests build.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before the store and bridge are set up, so they act on fresh static state and no
        // registry entries carry over from an earlier test.
        MibeFenTestSupport.resetMibeFen();
        // What initialize() does before its background work: the store and the event bridge.
        LocalStorage.instance = null;
        MibeFen.storeContextAndKey(app, MibeFenTestSupport.KEY);
        MibeFen.chooseEventsBridge();
        // Cleared last, so logged() sees only messages written by the test body and none from
        // setup.
        ShadowLog.clear();
    }

    /**
     * Compares the whole message with equals, so a substring or a differently worded message does
     * not count; returns false when nothing was logged under Logger2.TAG.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger2.TAG)) {
            if (message.equals(item.msg)) return true;
        }
        return false;
    }

    @Test
    public void bannerOfEveryNetworkIsWrappedAndRegistered() {
        // A do-nothing listener, passed as the listener argument of the AdColony row below.
        AdColonyAdViewListener adColonyListener = new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView ad) {
            }
        };
        // Each row holds the network, the ad object, the listener (null where the call below
        // passes none) and the exact wrapper class expected. Vungle appears twice: a VungleBanner
        // gives a VungleBannerAd, while a VungleNativeAdWrapper gives a VungleBannerWrapper, so
        // the wrapper depends on the ad object's class as well as the network. There are 15 rows.
        Object[][] cases = {
                {AdSdk.APPODEAL, new FrameLayout(app), null, BannerAdAdapter2.class},
                {AdSdk.MESON, new FrameLayout(app), null, MesonBannerAd2.class},
                {AdSdk.XMEDIATOR, new FrameLayout(app), null, XMediatorBannerAd.class},
                {AdSdk.ADCOLONY, new AdColonyBannerWrapper(new FrameLayout(app)), adColonyListener, AdColonyBannerAd.class},
                {AdSdk.UNITY, new BannerView(app, "unity-banner"), null, UnityBannerAdapter.class},
                {AdSdk.FYBER, new FyberBannerWrapper("fyber-banner", new FrameLayout(app)), listenerOf(BannerListener.class), FyberBannerAd2.class},
                {AdSdk.FACEBOOK, new com.facebook.ads.AdView(app, "fb-banner"), listenerOf(com.facebook.ads.AdListener.class), FacebookBannerWrapper.class},
                {AdSdk.INMOBI, new InMobiBanner(app, 1L), null, InMobiBannerWrapper.class},
                {AdSdk.IRONSOURCE, new IronSourceBannerLayout(app, "is-banner"), null, IronSourceBannerAd.class},
                {AdSdk.MINTEGRAL, new MBBannerView(app), null, MintegralBannerAd2.class},
                {AdSdk.VUNGLE, new VungleBanner(app, "vungle-banner"), listenerOf(PlayAdCallback.class), VungleBannerAd.class},
                {AdSdk.VUNGLE, new VungleNativeAdWrapper(new FrameLayout(app)), listenerOf(PlayAdCallback.class), VungleBannerWrapper.class},
                {AdSdk.MAX, new MaxAdView("max-banner", app), null, AppLovinBannerAd.class},
                {AdSdk.ADMOB, new AdView(app), null, AdMobBannerAdapter.class},
                {AdSdk.GAM, new AdManagerAdView(app), null, GamBannerAd.class},
        };
        for (Object[] c : cases) {
            // The return value is ignored here; the Fyber proxy is checked separately below.
            MibeFen.addBannerView((AdSdk) c[0], c[1], c[2], null);
            // Only these three networks register into the quality manager's direct-mediation
            // registry; every other network lands in MibeFen.adReferences, so the lookup must pick
            // the right one.
            boolean direct = c[0] == AdSdk.APPODEAL || c[0] == AdSdk.MESON || c[0] == AdSdk.XMEDIATOR;
            AdRegistry<?> registry = direct ? MibeFen.adQualityManager.directMediationAdReferences : MibeFen.adReferences;
            // Looks the wrapper up by the ad object it was registered for; a miss gives null,
            // which the next assert reports with the network's name.
            Object wrapper = registered(registry.bannerAds, c[1]);
            assertNotNull(c[0] + " banner not registered", wrapper);
            // Exact class equality, so a subclass of the expected wrapper would fail.
            assertEquals(c[3], wrapper.getClass());
        }

        // The listener-proxy networks hand back the listener the app must set on its ad.
        FyberBannerWrapper fyber = new FyberBannerWrapper("fyber-banner", new FrameLayout(app));
        // The returned proxy must be the very object the wrapper stores as its adListener, not a
        // copy or a second proxy.
        BannerListener fyberProxy = MibeFen.addBannerView(AdSdk.FYBER, fyber, listenerOf(BannerListener.class), null);
        assertNotNull(fyberProxy);
        assertSame(fyberProxy, ((FyberBannerAd2) registered(MibeFen.adReferences.bannerAds, fyber)).adListener);

        // One result per BannerDetails, in list order. Both are null: the AdMob banner gets no
        // proxy, and CHARTBOOST is an unsupported network.
        List<Object> returned = MibeFen.addBannerViews(Arrays.asList(new BannerDetails(AdSdk.ADMOB, new AdView(app), null),
                new BannerDetails(AdSdk.CHARTBOOST, new FrameLayout(app), null)), null);
        assertEquals(Arrays.asList(null, null), returned);
        // 15 table rows plus the extra Fyber banner plus the AdMob banner from the list gives 17.
        // That is 3 in the direct-mediation registry and 14 in adReferences; CHARTBOOST adds
        // nothing.
        assertEquals(17, MibeFen.adReferences.bannerAds.size() + MibeFen.adQualityManager.directMediationAdReferences.bannerAds.size());
        // An unsupported network is logged with this exact message rather than thrown.
        assertTrue(logged("Unexpected value: CHARTBOOST"));
    }

    @Test
    public void fullScreenAdsAreWrappedRegisteredAndProxiesHandedBack() {
        // An anonymous subclass with no overrides, used only as a distinct object the proxy can be
        // compared against.
        InterstitialAdLoadCallback admobCallback = new InterstitialAdLoadCallback() {
        };
        AHAdMobInterstitialAd admobAd = new AHAdMobInterstitialAd();
        InterstitialAdLoadCallback proxy = MibeFen.addInterstitial(AdSdk.ADMOB, admobAd, admobCallback, null);
        assertNotNull(proxy);
        assertTrue(proxy != admobCallback);
        assertEquals(AdMobInterstitialWrapper.class, registered(MibeFen.adReferences.interstitialAds, admobAd).getClass());
        // Right after registration, with no load event yet, the state reads UNKNOWN.
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialState(admobAd));

        MaxInterstitialAd maxAd = new MaxInterstitialAd("max-inter", app);
        // listenerOf supplies an app listener of the given interface type; MAX hands back a proxy
        // of that type.
        MaxAdListener maxProxy = MibeFen.addInterstitial(AdSdk.MAX, maxAd, listenerOf(MaxAdListener.class), null);
        assertNotNull(maxProxy);
        assertEquals(MaxInterstitialWrapper.class, registered(MibeFen.adReferences.interstitialAds, maxAd).getClass());

        // Mintegral picks its wrapper by the handler's class.
        MBInterstitialVideoHandler video = new MBInterstitialVideoHandler(app);
        MBInterstitialHandler handler = new MBInterstitialHandler(app);
        // Called without a listener argument; both handlers belong to the same network, and only
        // their classes differ.
        MibeFen.addInterstitial(AdSdk.MINTEGRAL, video, null);
        MibeFen.addInterstitial(AdSdk.MINTEGRAL, handler, null);
        assertEquals(MintegralInterstitialVideoAd.class, registered(MibeFen.adReferences.interstitialAds, video).getClass());
        assertEquals(MintegralInterstitialAd.class, registered(MibeFen.adReferences.interstitialAds, handler).getClass());

        // AdColony needs only the listener: the ad it wraps is a new AdColonyInterstitialWrapper.
        AdColonyInterstitialListener adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
            }
        };
        // Any object is accepted as the ad here, and a non-null proxy still comes back for the
        // listener.
        Object adColonyProxy = MibeFen.addInterstitial(AdSdk.ADCOLONY, new Object(), adColonyListener, null);
        assertNotNull(adColonyProxy);

        // InMobi registers into adReferences and Appodeal into the direct-mediation registry. So
        // that registry holds exactly one interstitial, even though several were added in this
        // test.
        MibeFen.addInterstitial(AdSdk.INMOBI, new InMobiInterstitial(app, 2L, null), null);
        MibeFen.addInterstitial(AdSdk.APPODEAL, new FrameLayout(app), null);
        assertEquals(1, MibeFen.adQualityManager.directMediationAdReferences.interstitialAds.size());

        AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
        // As with interstitials, the rewarded AdMob path returns a proxy callback and registers an
        // AdMobRewardedAdWrapper.
        RewardedAdLoadCallback rewardedProxy = MibeFen.addRewardedAd(AdSdk.ADMOB, rewarded, new RewardedAdLoadCallback() {
        }, null);
        assertNotNull(rewardedProxy);
        assertEquals(AdMobRewardedAdWrapper.class, registered(MibeFen.adReferences.rewardedAds, rewarded).getClass());

        MaxRewardedAd maxRewarded = new MaxRewardedAd("max-rew", app);
        assertNotNull(MibeFen.addRewardedAd(AdSdk.MAX, maxRewarded, listenerOf(MaxRewardedAdListener.class), null));
        // IronSource rewarded ads are keyed by the IronsourceRewardedAd object and wrapped as
        // IronSourceRewardedAdapter2.
        IronsourceRewardedAd isRewarded = new IronsourceRewardedAd("is-rew");
        assertNotNull(MibeFen.addRewardedAd(AdSdk.IRONSOURCE, isRewarded, listenerOf(RewardedVideoListener.class), null));
        assertEquals(IronSourceRewardedAdapter2.class, registered(MibeFen.adReferences.rewardedAds, isRewarded).getClass());

        AHGAMRewardedInterstitialAd gamRi = new AHGAMRewardedInterstitialAd();
        // The rewarded-interstitial call takes no trailing argument after the callback.
        RewardedInterstitialAdLoadCallback riProxy = MibeFen.addRewardedInterstitialAd(AdSdk.GAM, gamRi, new RewardedInterstitialAdLoadCallback() {
        });
        assertNotNull(riProxy);
        assertEquals(GamRewardedInterstitialWrapper.class, registered(MibeFen.adReferences.rewardedInterstitialAds, gamRi).getClass());
        // With no ad object, a new placeholder of the network's own class is registered.
        assertNotNull(MibeFen.addRewardedInterstitialAd(AdSdk.GAM, null, new RewardedInterstitialAdLoadCallback() {
        }));
        assertNotNull(MibeFen.addRewardedInterstitialAd(AdSdk.ADMOB, null, new RewardedInterstitialAdLoadCallback() {
        }));
        // 3 entries: gamRi, the GAM placeholder and the AdMob placeholder. The two null-ad calls
        // each got their own entry instead of replacing one another.
        assertEquals(3, MibeFen.adReferences.rewardedInterstitialAds.size());
    }

    @Test
    public void missingListenerOrAdThatANetworkNeedsGivesNullAndTheFactoryMessage() {
        // Declared as Object so each call below passes a null listener through the same
        // listener-taking overload the other tests use.
        Object none = null;
        // A network whose factory needs a listener returns null, and logs a message naming the
        // required listener type.
        assertNull(MibeFen.addInterstitial(AdSdk.FACEBOOK, new com.facebook.ads.InterstitialAd(app, "fb"), none, null));
        assertTrue(logged("Facebook Interstitial Ad Integration must have 'InterstitialAdExtendedListener' listener"));
        assertNull(MibeFen.addInterstitial(AdSdk.ADMOB, new AHAdMobInterstitialAd(), none, null));
        assertTrue(logged("AdMob Interstitial Ad Integration must have 'InterstitialAdLoadCallback' listener"));
        assertNull(MibeFen.addBannerView(AdSdk.VUNGLE, new VungleBanner(app, "v"), none, null));
        assertTrue(logged("Vungle Banner Ad Integration must have 'PlayAdCallback' listener"));
        assertNull(MibeFen.addBannerView(AdSdk.FYBER, new FyberBannerWrapper("f", new FrameLayout(app)), none, null));
        assertTrue(logged("Fyber Banner Ad Integration must have 'BannerListener' listener"));
        // CHARTBOOST is unsupported even when both an ad and a listener are given.
        assertNull(MibeFen.addInterstitial(AdSdk.CHARTBOOST, new Object(), new Object(), null));
        assertTrue(logged("Unexpected value: CHARTBOOST"));
        // The rewarded path returns null without logging the message.
        assertNull(MibeFen.addRewardedAd(AdSdk.FACEBOOK, new com.facebook.ads.RewardedVideoAd(app, "fb"), none, null));
        // Without a listener no rewarded interstitial can be built.
        assertNull(MibeFen.addRewardedInterstitialAd(AdSdk.ADMOB, null, none));
        // None of the failed calls left an entry in any of the four app registries.
        assertTrue(MibeFen.adReferences.interstitialAds.isEmpty() && MibeFen.adReferences.bannerAds.isEmpty()
                && MibeFen.adReferences.rewardedAds.isEmpty() && MibeFen.adReferences.rewardedInterstitialAds.isEmpty());
    }

    @Test
    public void removeReleasesTheWrapperAndRestoresTheAppsListener() {
        AdView banner = new AdView(app);
        AdListener appListener = new AdListener() {
        };
        // The app's listener is set before registration, so the restore after removal can be
        // checked by identity.
        banner.setAdListener(appListener);
        MibeFen.addBannerView(AdSdk.ADMOB, banner, null);
        // Registration replaces the banner's listener with a different object.
        assertTrue(banner.getAdListener() != appListener);

        // Removal puts back exactly the listener the app had set and drops the registry entry.
        MibeFen.removeBannerView(banner);
        assertSame(appListener, banner.getAdListener());
        assertNull(registered(MibeFen.adReferences.bannerAds, banner));

        AdView second = new AdView(app);
        MibeFen.addBannerView(AdSdk.ADMOB, second, null);
        // The bulk remover empties the registry just as the single-view remover does.
        MibeFen.removeBannerViews(new ArrayList<>(List.of(second)));
        assertTrue(MibeFen.adReferences.bannerAds.isEmpty());

        MaxInterstitialAd maxAd = new MaxInterstitialAd("max-inter", app);
        MibeFen.addInterstitial(AdSdk.MAX, maxAd, listenerOf(MaxAdListener.class), null);
        MibeFen.removeInterstitial(maxAd);
        assertNull(registered(MibeFen.adReferences.interstitialAds, maxAd));
        // After removal the state reads UNKNOWN, the same as for an ad that was never added.
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialState(maxAd));

        AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
        MibeFen.addRewardedAd(AdSdk.ADMOB, rewarded, new RewardedAdLoadCallback() {
        }, null);
        MibeFen.removeRewardedAd(rewarded);
        // The rewarded path behaves the same way after removal.
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getRewardedState(rewarded));
        AHGAMRewardedInterstitialAd ri = new AHGAMRewardedInterstitialAd();
        MibeFen.addRewardedInterstitialAd(AdSdk.GAM, ri, new RewardedInterstitialAdLoadCallback() {
        });
        MibeFen.removeRewardedInterstitialAd(ri);
        assertTrue(MibeFen.adReferences.rewardedAds.isEmpty() && MibeFen.adReferences.rewardedInterstitialAds.isEmpty());
    }

    /** A parent screen whose lifecycle the test ends. */
    static class TestLifecycle extends Lifecycle implements LifecycleOwner {
        /**
         * Records every observer added, so the test can count registrations and drive ON_DESTROY
         * by hand.
         */
        final List<LifecycleObserver> observers = new ArrayList<>();

        @Override
        public void addObserver(@NonNull LifecycleObserver observer) {
            observers.add(observer);
        }

        @Override
        public void removeObserver(@NonNull LifecycleObserver observer) {
            observers.remove(observer);
        }

        @NonNull
        @Override
        public State getCurrentState() {
            // Always reports RESUMED, including after destroy().
            return State.RESUMED;
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            // Acts as its own owner, so one object can be passed wherever the add calls take a
            // parent.
            return this;
        }

        void destroy() {
            for (LifecycleObserver observer : new ArrayList<>(observers)) {
                ((LifecycleEventObserver) observer).onStateChanged(this, Event.ON_DESTROY);
            }
        }
    }

    @Test
    public void destroyedParentLifecycleRemovesItsAds() {
        TestLifecycle screen = new TestLifecycle();
        AdView banner = new AdView(app);
        AdListener appListener = new AdListener() {
        };
        banner.setAdListener(appListener);
        // This overload takes the parent lifecycle after the listener; each of the four add calls
        // below registers one observer on it.
        MibeFen.addBannerView(AdSdk.ADMOB, banner, screen, null);
        MaxInterstitialAd maxAd = new MaxInterstitialAd("max-inter", app);
        MibeFen.addInterstitial(AdSdk.MAX, maxAd, listenerOf(MaxAdListener.class), screen, null);
        AHAdMobRewardedAd rewarded = new AHAdMobRewardedAd();
        MibeFen.addRewardedAd(AdSdk.ADMOB, rewarded, new RewardedAdLoadCallback() {
        }, screen, null);
        MibeFen.addRewardedInterstitialAd(AdSdk.GAM, new AHGAMRewardedInterstitialAd(), new RewardedInterstitialAdLoadCallback() {
        }, screen);
        // 4 observers: one each for the banner, interstitial, rewarded and rewarded-interstitial
        // ads.
        assertEquals(4, screen.observers.size());

        // Sends ON_DESTROY to each observer. This must have the same effect as calling each remove
        // method: the listener is restored, the registries are emptied and the observers are
        // detached.
        screen.destroy();
        assertSame(appListener, banner.getAdListener());
        assertTrue(MibeFen.adReferences.bannerAds.isEmpty() && MibeFen.adReferences.interstitialAds.isEmpty()
                && MibeFen.adReferences.rewardedAds.isEmpty() && MibeFen.adReferences.rewardedInterstitialAds.isEmpty());
        assertTrue(screen.observers.isEmpty());
    }
}
