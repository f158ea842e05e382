/*
 * Wraps a Task for scheduling: each call runs it, reports any exception to ErrorReporter instead
 * of throwing, and returns null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

public class TaskCallable implements AdTask<Object> {

    public Task<Object> task;

    public TaskCallable(@NonNull Task<Object> task) {
        this.task = task;
    }

    @Override
    public Object call() throws Exception {
        try {
            // Reads the field once into a local, so a runTask call made meanwhile cannot cause a
            // null dereference.
            Task<Object> currentTask = task;
            if (currentTask != null) {
                currentTask.run();
            }
        } catch (Exception e) {
            ErrorReporter.INSTANCE.report(e,
                    "saved_exception", ErrorCategory.SDK_EXCEPTION,
                    "exception", null);
        }
        return null;
    }

    @Override
    public void runTask() {
        // Dropping the task makes every later call do nothing.
        task = null;
    }

    public interface Task<T> {
        void run();
    }
}
