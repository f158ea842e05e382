/*
 * Tests MibeFen.initialize against a test backend, recording each listener result in call order as
 * "success" or a failure reason. Accepted calls report success at once, while isInitialized turns
 * true only after the background work that awaitInitialization waits for. Argument and permission
 * checks fail immediately with their own reasons. When the backend is down, the SDK stays
 * uninitialized, ads registered during startup are cleared and their listeners restored, and a
 * later call with the same key reports INVALID_ACTIVATION. setUp saves the default
 * uncaught-exception handler and tearDown puts it back, so the handler current after a test does
 * not carry into the next.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.InitializationFailureReason;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/** MibeFen.initialize as an app calls it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MibeFenInitializeTest {

    private static final String KEY = MibeFenTestSupport.KEY;
    /**
     * Holds "success" strings and InitializationFailureReason values in the order the listener
     * received them, in a concurrent list.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final OnMibeFenInitializationCompleteListener listener = new OnMibeFenInitializationCompleteListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailure(InitializationFailureReason reason) {
            results.add(reason);
        }
    };
    private BackendStandIn server;
    private Application app;
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() throws Exception {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        LocalStorage.instance = null;
        MibeFenTestSupport.resetMibeFen();
        BackendTestSupport.resetServices();
        server = new BackendStandIn().start();
        SdkConstants.backendUrl = server.base();
    }

    @After
    public void tearDown() {
        server.stop();
        SdkConstants.backendUrl = null;
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void keyWithStandInUpSucceedsAndBecomesInitialized() throws Exception {
        MibeFen.initialize(app, KEY, listener);
        // Success is reported before the work finishes, which the false isInitialized on the next
        // line shows.
        assertEquals(List.of("success"), results);
        assertFalse(MibeFen.isInitialized());

        MibeFenTestSupport.awaitInitialization();
        assertTrue(MibeFen.isInitialized());
        // At least one request reached the configuration endpoint during initialization.
        assertTrue(server.received("/api/sdk_config/android").size() > 0);
    }

    @Test
    public void configurationFormUsesItsKeyAndIsKept() throws Exception {
        AHSdkConfiguration configuration = new AHSdkConfiguration(KEY).setMuteAds(true);
        MibeFen.initialize(app, configuration, listener);
        assertEquals(List.of("success"), results);
        // The configuration object is kept by identity, and its key becomes the API key in
        // SdkConstants.
        assertSame(configuration, MibeFen.getAHSdkConfiguration());
        assertEquals(KEY, SdkConstants.INSTANCE.getApiKey());

        MibeFenTestSupport.awaitInitialization();
        assertTrue(MibeFen.isInitialized());
    }

    @Test
    public void invalidArgumentsAndMissingPermissionFail() {
        // Three failing calls in order: the key "too-short" is rejected, then the null context,
        // then the denied permission. None reports success, and the SDK stays uninitialized.
        MibeFen.initialize(app, "too-short", listener);
        MibeFen.initialize(null, KEY, listener);
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        MibeFen.initialize(app, KEY, listener);

        assertEquals(List.of(InitializationFailureReason.INVALID_API_KEY, InitializationFailureReason.MISSING_CONTEXT,
                InitializationFailureReason.MISSING_INTERNET_PERMISSION), results);
        assertFalse(MibeFen.isInitialized());
    }

    @Test
    public void sameKeyAfterFailedBackendIsInvalidActivation() throws Exception {
        // Stopping the server first makes the background configuration fetch fail.
        server.stop();
        MibeFen.initialize(app, KEY, listener);
        MibeFenTestSupport.awaitInitialization();
        assertFalse(MibeFen.isInitialized());

        MibeFen.initialize(app, KEY, listener);
        // The first call was accepted and reported success; once it failed in the background, the
        // same key gives INVALID_ACTIVATION.
        assertEquals(List.of("success", InitializationFailureReason.INVALID_ACTIVATION), results);
        // Waits again so any background work from the second call ends before tearDown.
        MibeFenTestSupport.awaitInitialization();
    }

    @Test
    public void secondCallWhileInitializingIsIgnored() throws Exception {
        MibeFen.initialize(app, KEY, listener);
        // A call made while the first is still running adds nothing to results, not even a
        // failure.
        MibeFen.initialize(app, KEY, listener);
        assertEquals(List.of("success"), results);
        MibeFenTestSupport.awaitInitialization();
    }

    @Test
    public void failureAndStopFromBackgroundWorkClearsEveryRegisteredAd() throws Exception {
        server.stop();
        MibeFen.initialize(app, KEY, listener);
        AdView banner = new AdView(app);
        AdListener appListener = new AdListener() {
        };
        banner.setAdListener(appListener);
        // Both ads are added while initialization is still running: the banner goes to the app's
        // registry and the Appodeal interstitial to the direct-mediation registry.
        MibeFen.addBannerView(AdSdk.ADMOB, banner, null);
        FrameLayout appodeal = new FrameLayout(app);
        MibeFen.addInterstitial(AdSdk.APPODEAL, appodeal, null);
        assertEquals(1, MibeFen.adReferences.bannerAds.size());
        assertEquals(1, MibeFen.adQualityManager.directMediationAdReferences.interstitialAds.size());

        // After the background failure, both registries are empty and the banner again has the
        // app's own listener.
        MibeFenTestSupport.awaitInitialization();
        assertFalse(MibeFen.isInitialized());
        assertTrue(MibeFen.adReferences.bannerAds.isEmpty());
        assertTrue(MibeFen.adQualityManager.directMediationAdReferences.interstitialAds.isEmpty());
        assertSame(appListener, banner.getAdListener());
    }
}
