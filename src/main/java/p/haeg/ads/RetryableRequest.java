/*
 * Base for requests that can be retried. Subclasses build the AdRequest, and retryCount, raised by
 * incrementRetry, limits how many attempts are made.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class RetryableRequest<T> {
    public int retryCount = 0;
    @NonNull
    public final AdRequestData adContext;
    @Nullable
    public Class<T> responseClass;
    @Nullable
    public LoadCallback<T> callback;

    public RetryableRequest(@NonNull AdRequestData adContext, @Nullable Class<T> responseClass, @Nullable LoadCallback<T> callback) {
        this.adContext = adContext;
        this.callback = callback;
        this.responseClass = responseClass;
    }

    @NonNull
    public abstract AdRequest<T> buildRequest();

    public void incrementRetry() {
        retryCount++;
    }

    public boolean canRetry() {
        // The count starts at 0, so canRetry holds for 0, 1 and 2, and the third increment ends
        // retrying.
        return retryCount < 3;
    }

    public boolean isFirstAttempt() {
        // True for counts 0 and 1, so a request that has been incremented once still counts as a
        // first attempt.
        return retryCount <= 1;
    }

    public void release() {
        if (adContext != null) {
            adContext.refresh();
        }
    }

    public void clearCallback() {
        this.callback = null;
    }

    @Nullable
    public abstract Class<T> getResponseClass();

    public abstract boolean isLoaded();
}
