/*
 * A process-wide front for one TaskDispatcher, created lazily under a lock through getInstance.
 * AdTask work goes through the dispatcher's execute or schedule calls with a ThreadPriority. Plain
 * Runnables go straight to its background executor or its main-thread post.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AppExecutor {
    public final TaskDispatcher dispatcher;
    public static AppExecutor instance;
    public static final Object lock = new Object();

    /**
     * Double-checked: the unlocked test skips locking once the instance exists, and the locked
     * test stops two racing threads from each creating one.
     */
    public static AppExecutor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppExecutor();
                }
            }
        }

        return instance;
    }

    /**
     * The constructor is public, so an instance made here gets its own dispatcher, separate from
     * the shared one.
     */
    public AppExecutor() {
        dispatcher = new TaskDispatcher();
    }

    public TaskDispatcher getExecutor() {
        return dispatcher;
    }

    public <T> void runInBackground(@Nullable AdTask<T> task) {
        if (task == null) return;

        dispatcher.execute(task, null, ThreadPriority.BACKGROUND);
    }

    public <T> void runOnMain(@NonNull AdTask<T> task) {
        dispatcher.executeOnMain(task, null, ThreadPriority.MAIN);
    }

    public void runInBackground(@Nullable Runnable runnable) {
        // A null runnable (callers pass optional callbacks) is ignored, as for an AdTask.
        if (runnable == null) return;
        // Uses the dispatcher's background executor directly, with no ThreadPriority, unlike the
        // AdTask overload.
        dispatcher.background.execute(runnable);
    }

    public void runOnMain(@NonNull Runnable runnable) {
        dispatcher.post(runnable);
    }

    public void post(@NonNull Runnable runnable) {
        dispatcher.post(runnable);
    }

    public void postDelayed(@NonNull Runnable runnable, long delayMs) {
        dispatcher.executeDelayed(runnable, delayMs);
    }

    public <T> void runInBackgroundWithCallback(@NonNull AdTask<T> task, @Nullable Callback<T> callback) {
        // The only entry point here that passes a callback; the other AdTask methods pass null.
        dispatcher.execute(task, callback, ThreadPriority.BACKGROUND);
    }

    public <T> void scheduleInBackground(@NonNull AdTask<T> task, long delay, @NonNull TimeUnit unit) {
        dispatcher.schedule(task, null, delay, unit, false, ThreadPriority.BACKGROUND);
    }

    public <T> ScheduledFuture<?> scheduleInBackgroundWithFuture(@NonNull AdTask<T> task, long delay, @NonNull TimeUnit unit) {
        return dispatcher.scheduleWithFuture(task, null, delay, unit, ThreadPriority.BACKGROUND);
    }

}
