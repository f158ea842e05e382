/*
 * Chooses its looper from a ThreadPriority: MAIN binds to the main thread, and any other value
 * binds to the looper of the thread that constructs it.
 */
package p.haeg.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

// Handler that swallows exceptions raised while dispatching, handling or posting messages
public class SafeHandler extends Handler {

    public SafeHandler(ThreadPriority priority) {
        // For a non-main priority the constructing thread must have a looper, since myLooper()
        // returns null otherwise.
        super(priority == ThreadPriority.MAIN ? Looper.getMainLooper() : Looper.myLooper());
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        try {
            super.handleMessage(msg);
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean sendMessageAtTime(@NonNull Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception ignore) {
        }
        // False tells the caller the message was not queued, whether the super call failed or
        // threw.
        return false;
    }
}
