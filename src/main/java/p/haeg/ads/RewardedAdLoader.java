package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The process's uncaught-exception handler while the SDK runs: hands each crash to its
 * ErrorListener (which saves it for sending after the next successful initialisation), then to
 * the handler that was installed before.
 */
public class RewardedAdLoader implements Thread.UncaughtExceptionHandler {

    @NonNull
    public final ErrorListener errorListener;
    @Nullable
    public final Thread.UncaughtExceptionHandler previousHandler;

    public RewardedAdLoader(@NonNull ErrorListener errorListener) {
        this.errorListener = errorListener;
        // Read at construction, so the handler installed before this one is captured now, not at
        // crash time.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installing twice must not chain the handler to itself.
        this.previousHandler = current instanceof RewardedAdLoader ? ((RewardedAdLoader) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
        try {
            errorListener.onError(throwable);
        } catch (Throwable ignored) {
            // the crash must still reach the previous handler
        }
        if (previousHandler != null) {
            // Chained after recording, so the previous handler still decides what happens to the
            // crashing thread.
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    public interface ErrorListener {
        void onError(@NonNull Throwable error);

        /**
         * Called once the SDK is initialised, when saved crashes can be sent.
         */
        void onSdkInitialized();
    }
}
