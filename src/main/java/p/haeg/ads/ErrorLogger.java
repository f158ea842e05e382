package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The SDK's event sender: each event (an exception, a crash, a debug or ad event) goes to the
 * backend's event endpoint as an EventRequest whose "type" is the category.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    /** Reports an exception caught by the SDK (saved, then sent as sdk_exception). */
    public static void log(@NonNull Exception e) {
        // Every caught exception goes with the same fixed tags and no request data.
        ErrorReporter.INSTANCE.report(e, "saved_exception", ErrorCategory.SDK_EXCEPTION, "exception", null);
    }

    public static void log(@NonNull ErrorCategory category, @NonNull String tag, @Nullable String msg) {
        log(category, tag, msg, null);
    }

    /** Sends msg as the event's data, with the ad's request data when there is one. */
    public static void log(@NonNull ErrorCategory category, @NonNull String tag, @Nullable String msg, @Nullable AdRequestData requestData) {
        // A given requestData has its data field overwritten with msg.
        AdRequestData data = requestData != null ? requestData : new AdRequestData("", null);
        data.setData(msg);
        send(category, tag, data);
    }

    /** Sends the request data as it is, with the category as its type. */
    public static void send(@NonNull ErrorCategory category, @NonNull String tag, @NonNull AdRequestData requestData) {
        Logger2.debug("event " + category.name().toLowerCase() + " (" + tag + ")", true);
        // The type is set on the caller's object, which is then sent asynchronously.
        requestData.setEventType(category);
        AdRequestScheduler.getInstance().sendRequestAsync(new EventRequest(requestData, InitResponse.class, null));
    }
}
