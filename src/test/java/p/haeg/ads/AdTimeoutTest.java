/*
 * Tests AdTimeout, which is built per network and format with a callback and the class name of the
 * activity it waits for. When enabled and that activity appears, it calls the callback once the
 * time is up and finishes the activity. setUp turns the feature on in the SDK JSON and configures
 * a 1 s timeout for AdMob interstitials only. Each test drives onActivityChanged, then waits while
 * running what was posted to the main looper.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AdTimeout: which ads it watches, and that it closes the ad activity when the time is up. */
@RunWith(RobolectricTestRunner.class)
public class AdTimeoutTest {

    /** An activity of another class than the one the timeout waits for. */
    public static class OtherActivity extends Activity {
    }

    /**
     * Values passed to the callback; thread-safe because the timer may fire off the test thread.
     */
    private final List<Long> fired = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The SDK config switches the feature on ("f"."fcs"."e") and gives its minimum time ("mt", s).
        ServiceLocator.INSTANCE.getJsonService().getJson()
                .put("f", new JSONObject().put("fcs", new JSONObject().put("e", true).put("mt", 1)));
        // A 1 s timeout limited to AdMob interstitials, so other networks and formats build
        // disabled timeouts.
        MibeFen.configuration = new AHSdkConfiguration("key")
                .setAdTimeout(1, new AdFormat[]{AdFormat.INTERSTITIAL}, new AdSdk[]{AdSdk.ADMOB});
    }

    @After
    public void tearDown() {
        MibeFen.configuration = null;
        // Removes the feature section so later tests in the process do not see it on.
        ServiceLocator.INSTANCE.getJsonService().getJson().remove("f");
    }

    private AdTimeout timeout(AdSdk sdk, AdFormat format) {
        // Waits for the plain Activity class name, so the OtherActivity subclass below does not
        // match.
        return new AdTimeout(fired::add, sdk, format, Activity.class.getName());
    }

    /** Waits a little longer than the 1 s timeout, running what was posted to the main thread. */
    private void waitPastTimeout() throws InterruptedException {
        // 2.5 s covers the 1 s timeout with margin; the loop exits early once the callback has
        // run.
        long end = System.currentTimeMillis() + 2_500;
        while (System.currentTimeMillis() < end && fired.isEmpty()) {
            // The main looper runs only when idled, so the posted timeout and finish happen only
            // here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted after the loop ended, such as the finish following
        // the callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closesTheAdActivityWhenTheTimeIsUp() throws Exception {
        Activity adActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTimeout timeout = timeout(AdSdk.ADMOB, AdFormat.INTERSTITIAL);

        timeout.onActivityChanged(adActivity);
        waitPastTimeout();

        // Exactly one call, with value 1, matching the 1 s configured in setUp.
        assertEquals(List.of(1L), fired);
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void onlyListedFormatsAndNetworksAndTheAdActivityAreWatched() throws Exception {
        // Unity and banners are not in the configured lists, so these timeouts are built disabled.
        assertFalse(timeout(AdSdk.UNITY, AdFormat.INTERSTITIAL).enabled);
        assertFalse(timeout(AdSdk.ADMOB, AdFormat.BANNER).enabled);

        Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        // An enabled timeout ignores an activity whose class name differs from the one it waits
        // for.
        timeout(AdSdk.ADMOB, AdFormat.INTERSTITIAL).onActivityChanged(other);
        waitPastTimeout();

        assertTrue(fired.isEmpty());
        assertFalse(other.isFinishing());
    }

    @Test
    public void aPausedTimeoutNeverFires() throws Exception {
        Activity adActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AdTimeout paused = timeout(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
        paused.onActivityChanged(adActivity);
        // Pausing after the activity appeared stops the pending timeout, so neither the callback
        // nor the finish happens.
        paused.onPause();
        waitPastTimeout();

        assertTrue(fired.isEmpty());
        assertFalse(adActivity.isFinishing());
    }
}
