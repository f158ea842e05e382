package p.haeg.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.mibefen.sdk.engine.MibeFen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

/** A crash is saved by the uncaught-exception handler and sent after the next SUCCESS; events go to the event endpoint. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {

    private BackendStandIn server;
    /**
     * Holds the handler that was installed before the test, so tearDown can put it back after the
     * SDK may have replaced it.
     */
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() throws Exception {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Each test starts with no default handler, so nothing from an earlier test is chained in.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Dropping the singleton and both init flags makes the next getInstance and initialize
        // calls build everything again rather than reuse a finished SDK.
        LocalStorage.instance = null;
        MibeFen.initialized.set(false);
        MibeFen.initializing.set(false);
        BackendTestSupport.resetServices();
        server = new BackendStandIn().start();
        SdkConstants.backendUrl = server.base();
    }

    @After
    public void tearDown() {
        server.stop();
        SdkConstants.backendUrl = null;
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // The SDK is process-wide: later tests start from an uninitialised one.
        MibeFen.initialized.set(false);
        MibeFen.contextRef = null;
    }

    @Test
    public void savedCrashIsSentAfterSuccessAndEventsCarryTheirType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        LocalStorage storage = LocalStorage.getInstance(app);

        // Calls the handler directly on the current thread, the way the runtime would on a crash,
        // so the test process keeps running.
        new RewardedAdLoader(MibeFen.errorListener).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(storage.getString("saved_exception_crash", "").contains("boom"));

        MibeFen.initialize(app, "crash-test-key-0123456789abcdef01234", null);
        long end = System.currentTimeMillis() + 20_000;
        // Polls for up to 20 s. Each round idles the main looper so tasks posted to it run, then
        // sleeps 20 ms.
        while (!MibeFen.isInitialized() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(MibeFen.isInitialized());
        // The crash saved before initialisation is expected to be sent only once initialisation
        // has succeeded, which is why this wait comes after the loop.
        BackendStandIn.Request crash = awaitEvent("sdk_crash");
        assertNotNull(crash);
        assertTrue(crash.form().get("meta").contains("boom"));

        ErrorLogger.log(ErrorCategory.DEBUG, "test", "hello backend");
        BackendStandIn.Request event = awaitEvent("debug");
        assertNotNull(event);
        assertTrue(event.form().get("meta").contains("hello backend"));
    }

    @Test
    public void theSameCrashWithinADayIsNewOnlyOnce() {
        LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        Exception crash = new Exception(new IllegalStateException("boom"));

        // What the crash handler calls: a repeat within a day is not saved or sent again.
        assertTrue(ErrorReporter.INSTANCE.handleCrash(crash));
        // The second call gets false because the same crash within a day is not treated as new.
        assertFalse(ErrorReporter.INSTANCE.handleCrash(crash));
    }

    private BackendStandIn.Request awaitEvent(String type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (BackendStandIn.Request r : server.received("/api/event")) {
                if (type.equals(r.form().get("type"))) return r;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
