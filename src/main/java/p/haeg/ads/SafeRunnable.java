/*
 * Wraps a Runnable so nothing it throws escapes: IllegalStateException is dropped, other
 * exceptions go to ErrorReporter, and the task reference is cleared after the first run.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

public class SafeRunnable implements Runnable {

    public Runnable task;

    public SafeRunnable(@NonNull Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception e) {
            if (e instanceof IllegalStateException) return;
            ErrorReporter.INSTANCE.report(e, "saved_exception", ErrorCategory.SDK_EXCEPTION, "exception", null);
        } catch (Throwable e) {
            // errors from the task are swallowed
        } finally {
            task = null;
        }
    }
}
