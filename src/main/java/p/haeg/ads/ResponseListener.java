package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the outcome of one HTTP request: the body, the request's URL and the parsed body, or
 * the status code and the error body.
 */
public interface ResponseListener<T> {
    void onSuccess(@NonNull String body, @NonNull String url, @Nullable T parsed);

    /**
     * code is the HTTP status; body is null when the error carried none.
     */
    void onFailure(@NonNull String url, int code, @Nullable String body);
}
