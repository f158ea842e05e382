/*
 * Runs a Work through call, reporting any exception to ErrorReporter and returning null instead of
 * throwing; runTask drops the Work, after which call returns null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

public class SafeCallable<T> implements AdTask<T> {

    public Work<T> task;

    public SafeCallable(@NonNull Work<T> task) {
        this.task = task;
    }

    @Override
    public T call() throws Exception {
        try {
            // Read once, so the null check and the run use the same reference.
            Work<T> current = task;
            return (current != null) ? current.run() : null;
        } catch (Exception exception) {
            ErrorReporter.INSTANCE.report(exception, "saved_exception", ErrorCategory.SDK_EXCEPTION, "exception", null);
            return null;
        }
    }

    @Override
    public void runTask() {
        this.task = null;
    }

    public interface Work<T> {
        T run();
    }
}
