/*
 * Posts work to the Handler of the given Looper, wrapped in SafeRunnable. An Exception thrown
 * while posting is reported through ErrorReporter and yields false. A NoClassDefFoundError yields
 * false without a report.
 */
package p.haeg.ads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class SafeHandler2 {

    public final Handler handler;

    public SafeHandler2(@NonNull Looper looper) {
        this.handler = new Handler(looper);
    }

    public boolean post(@NonNull Runnable runnable) {
        try {
            // Otherwise the result is Handler.post's own, which is false when the looper is
            // exiting.
            return handler.post(new SafeRunnable(runnable));
        } catch (Exception exception) {
            ErrorReporter.INSTANCE.report(
                    exception,
                    "saved_exception",
                    ErrorCategory.SDK_EXCEPTION,
                    "exception",
                    null);
            return false;
        } catch(NoClassDefFoundError e) {
            return false;
        }
    }

    public boolean postDelayed(@NonNull Runnable runnable, long delayMillis) {
        try {
            // Same handling as post, with the delay counted in milliseconds of uptime.
            return handler.postDelayed(new SafeRunnable(runnable), delayMillis);
        } catch (Exception exception) {
            ErrorReporter.INSTANCE.report(
                    exception,
                    "saved_exception",
                    ErrorCategory.SDK_EXCEPTION,
                    "exception",
                    null);
            return false;
        } catch(NoClassDefFoundError e) {
            return false;
        }
    }
}
