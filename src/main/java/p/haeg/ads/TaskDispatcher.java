package p.haeg.ads;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs AdTasks on a background pool or on the main thread and hands each result to its callback
 * on the thread the task ran on.
 */
public class TaskDispatcher {

    public static final ThreadFactory daemonThreads = runnable -> {
        Thread thread = new Thread(runnable, "MibeFen-worker");
        // Daemon threads never keep the process from exiting.
        thread.setDaemon(true);
        return thread;
    };

    /**
     * Cached pool: a new thread when all are busy, idle ones reused.
     */
    public final ExecutorService background = Executors.newCachedThreadPool(daemonThreads);
    /**
     * One scheduler thread, which only hands due tasks to the pool or the main thread, so long
     * tasks do not hold it.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(daemonThreads);
    public final SafeHandler2 mainHandler = new SafeHandler2(Looper.getMainLooper());

    /**
     * Runs the task on the calling thread and hands its result (null when it threw) to the
     * callback.
     */
    public static <R> void execute(@NonNull AdTask<R> task, @Nullable Callback<R> callback) {
        R result = null;
        try {
            result = task.call();
        } catch (Exception e) {
            // A failed task is reported, and the callback still runs with null, so callbacks must
            // accept null.
            ErrorReporter.INSTANCE.report(e, "saved_exception", ErrorCategory.SDK_EXCEPTION, "exception", null);
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public <R> void execute(@NonNull AdTask<R> task, @Nullable Callback<R> callback, @NonNull ThreadPriority priority) {
        if (priority == ThreadPriority.MAIN) {
            executeOnMain(task, callback, priority);
        } else {
            background.execute(() -> execute(task, callback));
        }
    }

    public <R> void executeOnMain(@NonNull AdTask<R> task, @Nullable Callback<R> callback, @NonNull ThreadPriority priority) {
        mainHandler.post(() -> execute(task, callback));
    }

    public void post(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void executeDelayed(@NonNull Runnable runnable, long delayMs) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    /**
     * Runs the task after the delay; with repeat it runs again every delay until cancelled.
     */
    public <R> void schedule(@NonNull AdTask<R> task, @Nullable Callback<R> callback, long delay, @NonNull TimeUnit unit, boolean repeat, @NonNull ThreadPriority priority) {
        Runnable run = () -> execute(task, callback, priority);
        if (repeat) {
            // Fixed delay rejects a period of 0, so the period is at least one unit. The first run
            // still waits delay.
            scheduler.scheduleWithFixedDelay(run, delay, Math.max(delay, 1), unit);
        } else {
            scheduler.schedule(run, delay, unit);
        }
    }

    @NonNull
    public <R> ScheduledFuture<?> scheduleWithFuture(@NonNull AdTask<R> task, @Nullable Callback<R> callback, long delay, @NonNull TimeUnit unit, @NonNull ThreadPriority priority) {
        // Cancelling the future stops only the hand-off, not a task already passed to the pool or
        // main thread.
        return scheduler.schedule(() -> execute(task, callback, priority), delay, unit);
    }
}
