/*
 * Tests MibeFen acting as direct mediation for a platform that reports through an
 * AdQualityListener. Each callback of that listener appends a short string to a concurrent list,
 * which the tests await and compare exactly. setUp grants INTERNET, resets local storage, MibeFen
 * and backend services, and points SdkConstants.backendUrl at a test server; tearDown reverses the
 * URL and the static integrated flag. Direct mediation is available only when
 * setMediationIntegrated(true) is called before initialize. In that case the manager's internal
 * events bridge becomes MibeFen's bridge, and Appodeal ads can be verified, with each verdict
 * delivered to the platform listener.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.mibefen.sdk.adapter.AdQualityAdapterManager;
import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/** A mediation platform using MibeFen as direct mediation (Appodeal's adapters), as it calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MibeFenVerdictTest.ShadowPageWebView.class)
public class MibeFenDirectMediationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the verdict callbacks and read by the await conditions and asserts, so it uses a
     * concurrent list.
     */
    private final List<String> verdicts = new CopyOnWriteArrayList<>();
    /**
     * Each callback adds one string built from its format, network name or reason; the asserts
     * below compare those strings exactly.
     */
    private final AdQualityListener platform = new AdQualityListener() {
        @Override
        public void onAdVerified(@Nullable Object ad, @NonNull AdFormat adFormat, int adSdkId, @Nullable String adSdkName, long timestamp) {
            verdicts.add("verified " + adFormat + " " + adSdkName);
        }

        @Override
        public void onAdBlocked(@Nullable Object ad, @NonNull AdFormat adFormat, @NonNull AdBlockReason[] reasons, @NonNull String placementId, int adSdkId, @Nullable String adSdkName, long timestamp) {
            verdicts.add("blocked " + adFormat + " " + adSdkName);
        }

        @Override
        public void onAdNotVerified(@Nullable Object ad, @NonNull AdFormat adFormat, @NonNull DirectMediationAdNotVerifyReason reason, int adSdkId, @Nullable String adSdkName, long timestamp) {
            verdicts.add("not verified " + reason);
        }

        @Override
        public void onAdBlockedOnDisplay(@Nullable Object ad, @NonNull AdFormat adFormat, @NonNull AdBlockReason[] reasons, @NonNull String placementId, int adSdkId, @Nullable String adSdkName, long timestamp) {
            verdicts.add("blocked on display " + adFormat);
        }
    };
    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        // Without this permission, initialize reports MISSING_INTERNET_PERMISSION and never
        // completes.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        LocalStorage.instance = null;
        MibeFenTestSupport.resetMibeFen();
        BackendTestSupport.resetServices();
        server = new BackendStandIn().start();
        // Every backend request in these tests goes to the server started above; tearDown sets the
        // URL back to null.
        SdkConstants.backendUrl = server.base();
    }

    @After
    public void tearDown() {
        server.stop();
        SdkConstants.backendUrl = null;
        // The flag lives on the static adQualityManager, so it is cleared here to keep it from
        // reaching the next test.
        MibeFen.adQualityManager.setMediationIntegrated(false);
    }

    /**
     * Waits for the background work and asserts success, so each test starts from a fully
     * initialized SDK.
     */
    private void initialize() throws Exception {
        MibeFen.initialize(app, MibeFenTestSupport.KEY, null);
        MibeFenTestSupport.awaitInitialization();
        assertTrue(MibeFen.isInitialized());
    }

    /** An AdMob banner serving the creative, as the platform's Appodeal banner shows it. */
    private AdView served(String url) {
        // The unit id matches the "admob-unit" passed to verifyAd, and the creative is loaded as
        // served through the AdMob adapter.
        AdView view = new AdView(app);
        view.setAdUnitId("admob-unit");
        view.loadAd(MibeFenVerdictTest.creative(url), MibeFenVerdictTest.servedBy("com.google.ads.mediation.admob.AdMobAdapter"));
        return view;
    }

    private boolean verify(AdQualityAdapterManager manager, AdView ad) {
        // The extras map carries the platform's own ad unit id, and the platform listener is the
        // one that receives the verdict.
        return manager.verifyAd(AdFormat.BANNER, ad, null, AdSdk.ADMOB, "appodeal-unit", "admob-unit", null, "cid-1",
                new HashMap<>(Map.of("ad_unit_id", "appodeal-unit")), platform);
    }

    @Test
    public void notIntegratedThereIsNoDirectMediationAndStatesComeFromTheAppRegistry() throws Exception {
        initialize();
        // Without the integrated flag set before initialize, no manager is handed out, and the two
        // event bridges stay distinct.
        assertNull(MibeFen.useAsDirectMediation());
        assertNotSame(MibeFen.adQualityManager.internalEventsBridge, MibeFen.eventsBridge);

        // An Appodeal ad still lands in the direct-mediation registry, which state reads skip.
        FrameLayout appodeal = new FrameLayout(app);
        MibeFen.addInterstitial(AdSdk.APPODEAL, appodeal, null);
        assertNotNull(MibeFenTestSupport.registered(MibeFen.adQualityManager.directMediationAdReferences.interstitialAds, appodeal));
        assertEquals(AdStateResult.UNKNOWN, MibeFen.getInterstitialState(appodeal));
    }

    /**
     * Compares by identity, not equals.
     */
    private static void assertNotSame(Object a, Object b) {
        assertFalse(a == b);
    }

    @Test
    public void integratedPlatformVerifiesItsAdsAndHearsEachVerdict() throws Exception {
        // Set before initialize, because that call decides whether direct mediation is available.
        MibeFen.adQualityManager.setMediationIntegrated(true);
        initialize();
        AdQualityAdapterManager manager = MibeFen.useAsDirectMediation();
        assertSame(MibeFen.adQualityManager, manager);
        assertSame(manager.internalEventsBridge, MibeFen.eventsBridge);

        AdView blocked = served(NetworkTestSupport.BLOCKED_URL);
        AdView clean = served(NetworkTestSupport.CLEAN_URL);
        MibeFen.addBannerView(AdSdk.APPODEAL, blocked, null);
        MibeFen.addBannerView(AdSdk.APPODEAL, clean, null);
        // Both Appodeal banners go to the direct-mediation registry and none to the app's
        // registry.
        assertTrue(MibeFen.adReferences.bannerAds.isEmpty());
        assertEquals(2, manager.directMediationAdReferences.bannerAds.size());
        // An ad the platform never registered cannot be verified.
        assertFalse(verify(manager, new AdView(app)));

        // true means the registered ad was accepted for checking; the verdict arrives later, so
        // the test awaits the first one and expects exactly one blocked entry.
        assertTrue(verify(manager, blocked));
        MibeFenVerdictTest.await(() -> !verdicts.isEmpty());
        assertEquals(List.of("blocked BANNER " + AdSdk.ADMOB.getName()), verdicts);

        // Cleared so the next await waits for the clean ad's own verdict, not the earlier blocked
        // one.
        verdicts.clear();
        assertTrue(verify(manager, clean));
        assertTrue(manager.onAdDisplayed(AdFormat.BANNER, clean, null, AdSdk.ADMOB, "appodeal-unit", "admob-unit", null, "cid-1", null, platform));
        // A clean web creative is verified once its page's URLs were checked.
        MibeFenVerdictTest.await(() -> !verdicts.isEmpty());
        // Duplicates are collapsed in order, so repeated verified callbacks count once. Because
        // only the verified entry may remain, any blocked or blocked-on-display verdict fails the
        // test.
        assertEquals(List.of("verified BANNER " + AdSdk.ADMOB.getName()), new ArrayList<>(new LinkedHashSet<>(verdicts)));
    }
}
