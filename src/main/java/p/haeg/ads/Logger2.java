/*
 * Static helpers that write to logcat under TAG. The leaf methods pass every message through
 * String.valueOf, so a null message is logged as the text "null" instead of failing. The many
 * names all lead to five outputs: info, debug, warn, error, and error with a stack trace.
 */
package p.haeg.ads;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * The SDK's log, written to logcat under one tag. The boolean argument marks a detail line,
 * written at debug level instead of info level.
 */
public class Logger2 {

    public static final String TAG = "MibeFen";

    public static void log(@Nullable String msg) {
        log(msg, false);
    }

    /**
     * When detail is true the line goes to debug level, otherwise to info level; log(msg) passes
     * false, so a plain message is logged at info.
     */
    public static void log(@Nullable String msg, boolean detail) {
        if (detail) Log.d(TAG, String.valueOf(msg));
        else Log.i(TAG, String.valueOf(msg));
    }

    public static void log(@Nullable Throwable throwable) {
        logException(throwable);
    }

    /**
     * Passing the throwable as the third argument makes logcat print its stack trace below the
     * message, which is the throwable's toString.
     */
    public static void logException(@Nullable Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void error(@Nullable String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * The detail flag is ignored here, in debug and in logError(String, boolean), so each of them
     * always logs at one fixed level.
     */
    public static void error(@Nullable String msg, boolean detail) {
        error(msg);
    }

    public static void debug(@Nullable String msg, boolean detail) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(@Nullable String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(@Nullable String msg, boolean detail) {
        error(msg);
    }

    public static void logError(@Nullable Throwable throwable) {
        logException(throwable);
    }

    public static void logInfo(@Nullable String msg) {
        info(msg);
    }

    public static void logInfo(@Nullable String msg, boolean detail) {
        log(msg, detail);
    }

    public static void warn(@Nullable String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
