/*
 * Checks AppExecutor's two paths. runOnMain posts work to the main looper, and
 * runInBackgroundWithCallback runs a callable on another thread and passes its return value to a
 * callback.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppExecutorTest {

    @Test
    public void runOnMainRunsOnTheMainThread() {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        AppExecutor.getInstance().runOnMain(new TaskCallable(() -> ranOn.set(Thread.currentThread())));

        // Posted, not run in place.
        assertNull(ranOn.get());
        // Under Robolectric, posted work waits until the looper is idled. That wait is what shows
        // runOnMain queues the task rather than running it inline.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), ranOn.get());
    }

    @Test
    public void backgroundWorkRunsOffTheMainThreadAndHandsOnItsResult() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Boolean> onMain = new AtomicReference<>();
        AppExecutor.getInstance().runInBackgroundWithCallback(new SafeCallable<>(() -> {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            return "done";
        }), value -> {
            result.set(value);
            done.countDown();
        });

        // The callback arrives off the test thread, so the test waits on the latch for up to 5
        // seconds before reading the results.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(onMain.get());
        assertEquals("done", result.get());
    }
}
