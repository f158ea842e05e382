/*
 * Records exceptions in LocalStorage under a tag and sends them to ErrorLogger, holding back a
 * repeat of the same stack trace within a day. report saves and then sends; handleCrash only
 * stores, and reportSavedCrashes sends whatever is stored under the two crash tags later. Each tag
 * keeps three keys: the trace itself, a "_last" copy for duplicate checks and a "_last_time"
 * timestamp. saveCrashIfNew ignores IOExceptions.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.MibeFen;

import java.io.IOException;

/**
 * Saves crashes and reports them.
 */
public enum ErrorReporter {

    /**
     * Single enum constant that serves as the one shared instance.
     */
    INSTANCE;

    public void report(@NonNull Exception e, @NonNull String tag, @NonNull ErrorCategory category, @NonNull String source, @Nullable AdRequestData requestData){
        // Nothing is sent when the exception is an IOException or repeats within 24 hours.
        if (!saveCrashIfNew(e, tag)) return;
        sendCrash(tag, category, source, requestData);
    }

    public void reportSavedCrashes(@Nullable AdRequestData requestData){
        // Both tags are crash categories, so a tag with nothing stored is skipped inside
        // sendCrash.
        sendCrash("saved_exception_crash", ErrorCategory.SDK_CRASH, "crash", requestData);
        sendCrash("saved_a_crash", ErrorCategory.APP_CRASH, "app_crash", requestData);
    }

    /**
     * @return true if the crash is an sdk crash that was newly saved, false otherwise
     */
    public boolean handleCrash(@NonNull Exception e){
        if (!isSdkCrash(e)) {
            // Non-SDK crashes overwrite the stored app crash text with no duplicate check, and the
            // method reports false for them.
            LocalStorage.getExisting().putString("saved_a_crash", AdUtils2.getStackTraceText(e));
        }else {
            return saveCrashIfNew(e, "saved_exception_crash");
        }
        return false;
    }

    public final boolean isSdkCrash(@NonNull Exception e) {
        Throwable cause = e.getCause();
        if (cause == null || cause.getCause() == null) {
            return true; //no nested cause: treat as an sdk crash
        }
        // Only the cause's cause is scanned, frame by frame; the first frame whose class is in
        // p.haeg.ads or com.mibefen marks it as an SDK crash.
        StackTraceElement[] stackTraceElements = cause.getCause().getStackTrace();
        for (StackTraceElement element : stackTraceElements) {
            String fullClassName = element.getClassName();
            if (fullClassName.startsWith("p.haeg.ads") || fullClassName.startsWith("com.mibefen")) {
                return true;
            }
        }
        return false;
    }


    public final boolean saveCrashIfNew(@NonNull Exception e, @NonNull String tag) {
        if(isIoException(e)) return false;
        String crash = AdUtils2.getStackTraceText(e);
        if (!isNewCrash(tag, crash)) return false;

        // The trace goes under the tag for sendCrash, and the copy and time under the suffixed
        // keys for isNewCrash.
        LocalStorage.getExisting().putStringSync(tag, crash);
        LocalStorage.getExisting().putString(tag + "_last", crash);
        LocalStorage.getExisting().putLong(tag + "_last_time", System.currentTimeMillis());
        return true;
    }

    public final boolean isNewCrash(@NonNull String tag, @NonNull String crash) {
        String lastCrash = LocalStorage.getExisting().getString(tag + "_last", null);
        // A crash repeats when its trace contains the last saved one; it counts as new again after
        // more than 86,400,000 ms, so a save 25 hours ago gives true and one 2 hours ago gives
        // false.
        if (lastCrash != null && crash.contains(lastCrash)) {
            long lastCrashTime = LocalStorage.getExisting().getLong(tag + "_last_time", 0L);
            return ((System.currentTimeMillis() - lastCrashTime) > 24 * 60 * 60 * 1000);
        }
        return true;
    }

    public final boolean isIoException(Exception e) {
        return e instanceof IOException;
    }

    public final void sendCrash(@NonNull String tag, @NonNull ErrorCategory category, @NonNull String source, @Nullable AdRequestData requestData) {
        // Nothing is sent before the SDK has a context.
        if (MibeFen.getContext() == null) return;
        String crash = LocalStorage.getExisting().getString(tag, null);
        // For the two crash categories an empty store means there is nothing to send; other
        // categories go on with null crash text.
        if (crash == null && (category == ErrorCategory.SDK_CRASH || category == ErrorCategory.APP_CRASH)) return;
        // A blank request data is made when none is given, so setData has a target.
        if (requestData == null) requestData = new AdRequestData("", null);
        // The trace text is cut to at most 5000 characters before sending.
        requestData.setData(AdUtils2.substringSafe(crash, 0, 5000));
        ErrorLogger.send(category, source, requestData);
    }
}
