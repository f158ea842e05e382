/*
 * Sends HTTP requests built from RetryableRequest objects. Requests that cannot go out yet, or
 * that fail with a retryable status, are parked in a shared pendingRequests map. sendRequestAsync
 * and sendRequestSync first run shouldSkipRequest, then pair an HttpRequestTask with a callback
 * from buildRequestPair. retryTask re-sends ready parked requests through scheduleRequest, whose
 * callback drops the map entry on success, on a client error or when no retry is left. retryTask
 * is started from the constructor and also runs after the security provider installs or
 * cancelAllRequests is called. All access to pendingRequests goes through syncLock.
 */
package p.haeg.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.MibeFen;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

public class AdRequestScheduler {

    /**
     * Guards pendingRequests, which is static and so shared by every instance of this class.
     */
    public static final Object syncLock = new Object();
    /**
     * False until a TLS security provider is in place; while false, shouldSkipRequest parks every
     * request instead of sending it.
     */
    public final AtomicBoolean providerReady = new AtomicBoolean(false);
    /**
     * Parked requests keyed by a random UUID made in addPendingRequest; the key travels into
     * scheduleRequest so the entry can be removed when that attempt finishes.
     */
    public static final Map<UUID, RetryableRequest<?>> pendingRequests = new HashMap<>();
    public static AdRequestScheduler instance;

    public static AdRequestScheduler getInstance() {
        if (instance == null) {
            synchronized (AdRequestScheduler.class) {
                if (instance == null) {
                    instance = new AdRequestScheduler();
                }
            }
        }
        return instance;
    }

    public final SafeCallable<Object> retryTask = new SafeCallable<>(() -> {

        // Works on a snapshot, so callbacks that add or remove entries during the loop leave the
        // iterated map alone, and the lock is not held while scheduling.
        Map<UUID, RetryableRequest<?>> requestsCopy = new HashMap<>();
        synchronized (syncLock) {
            requestsCopy = new HashMap<>(pendingRequests);
        }

        // Spread the retries out in time
        int offset = 0;
        for (Map.Entry<UUID, RetryableRequest<?>> entry : requestsCopy.entrySet()) {
            UUID uuid = entry.getKey();
            RetryableRequest<?> req = entry.getValue();

            // Only requests with retries left that pass isReadyToSend are resent, each 250 ms
            // after the one before: 500 ms, then 750 ms, then 1000 ms. providerReady is not
            // checked on this path.
            if (req.canRetry() && isReadyToSend(req)) {
                scheduleRequest(req, 500 + offset, TimeUnit.MILLISECONDS, false, uuid);
                offset += 250;
            }
        }

        return null;
    });

    public AdRequestScheduler() {
        // On API 21 and below a newer TLS provider is installed asynchronously, and providerReady
        // turns true only in its success callback; later versions are marked ready at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            Context context = MibeFen.getContext();
            installSecurityProvider(context);
        } else {
            providerReady.set(true);
        }

        scheduleRetryTask();
    }

    public <T> void sendRequestAsync(@NonNull RetryableRequest<T> request) {
        if (shouldSkipRequest(request)) return;
        Pair<HttpRequestTask<T>, Callback<ResponseHolder<T>>> pair = buildRequestPair(request);
        AppExecutor.getInstance().getExecutor().execute(pair.first, pair.second, ThreadPriority.BACKGROUND);
    }

    public <T> void sendRequestSync(@NonNull RetryableRequest<T> request) {
        if (shouldSkipRequest(request)) return;
        Pair<HttpRequestTask<T>, Callback<ResponseHolder<T>>> p = buildRequestPair(request);
        // Same path as sendRequestAsync, but handed to TaskDispatcher instead of the background
        // executor.
        TaskDispatcher.execute(p.first, p.second);
    }

    /**
     * Builds a fresh AdRequest on each call. fromBeginning is passed to the executor as its repeat
     * flag; when true, handlers and callbacks stay in place for the next run. uuid is the
     * pendingRequests key to drop, and a null uuid makes every removal a no-op.
     */
    public <T> void scheduleRequest(@NonNull RetryableRequest<T> request, long l, @NonNull TimeUnit unit, boolean fromBeginning, @Nullable UUID uuid) {
        AdRequest adRequest = request.buildRequest();
        HttpRequestTask<T> httpRequest = new HttpRequestTask<>(adRequest, request.getResponseClass());

        Callback<ResponseHolder<T>> callback = response -> {
            if (response == null) {
                adRequest.getResponseHandler().onFailure(adRequest.getTag(), 10000, "From some reason no Http Response");
                // Counted as a retry, as in buildRequestPair. Handlers are cleared and the entry
                // dropped only once no retry is left; repeating schedules keep them for a later run.
                request.incrementRetry();
                if (!fromBeginning && !request.canRetry()) {
                    adRequest.clearResponseHandler();
                    request.clearCallback();
                    removePendingRequest(uuid);
                }
                return;
            }
            if (response.isSuccess()) {
                removePendingRequest(uuid);
                adRequest.getResponseHandler().onSuccess(response.getBody(), adRequest.getTag(), response.getParsed());
                if (!fromBeginning) {
                    adRequest.clearResponseHandler();
                    request.clearCallback();
                }
            } else {
                adRequest.getResponseHandler().onFailure(adRequest.getTag(), response.getStatusCode(), response.getBody());
                // Status codes flagged by isClientError end the request at once; other failures
                // are retried while canRetry holds, and addPendingRequest stores a new entry only
                // if the request is still on its first attempt.
                if (!response.isClientError() && request.canRetry()) {
                    request.incrementRetry();
                    addPendingRequest(request);
                } else {
                    if (!fromBeginning) {
                        adRequest.clearResponseHandler();
                        request.clearCallback();
                    }
                    removePendingRequest(uuid);
                }
            }
        };

        AppExecutor.getInstance().getExecutor().schedule(httpRequest, callback, l, unit, fromBeginning, ThreadPriority.BACKGROUND);

    }

    /**
     * Releases every parked request under the lock without removing it from the map, then runs
     * retryTask once right away with a no-op callback.
     */
    public void cancelAllRequests() {
        synchronized (syncLock) {
            for (Map.Entry<UUID, RetryableRequest<?>> entry : pendingRequests.entrySet()) {
                entry.getValue().release();
            }
        }
        AppExecutor.getInstance().getExecutor().schedule(retryTask, result -> {
        }, 0, TimeUnit.MILLISECONDS, false, ThreadPriority.BACKGROUND);
    }

    public final void installSecurityProvider(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException ignored) {
        }

        // On success, retryTask runs after 1 ms to send the requests parked while no provider was
        // ready; on failure, only a log line is written and providerReady stays false.
        ProviderInstaller.installIfNeededAsync(context.getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                providerReady.set(true);
                AppExecutor.getInstance().getExecutor().schedule(retryTask, null, 1, TimeUnit.MILLISECONDS, false, ThreadPriority.BACKGROUND);
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                Logger2.log("Provider install failed (" + errorCode + ") : SSL Problems may occurs", true);
            }
        });
    }

    public final <T> Pair<HttpRequestTask<T>, Callback<ResponseHolder<T>>> buildRequestPair(@NonNull RetryableRequest<T> request) {
        AdRequest adRequest = request.buildRequest();
        HttpRequestTask<T> httpRequest = new HttpRequestTask<>(adRequest, request.getResponseClass());

        // Unlike scheduleRequest's callback, this one never removes a map entry: a missing
        // response always counts as a retry and is parked, and completion only clears the
        // handlers. 10000 is the status passed to onFailure when no response object exists.
        Callback<ResponseHolder<T>> callback = response -> {
            if (response == null) {
                request.incrementRetry();
                addPendingRequest(request);
                adRequest.getResponseHandler().onFailure(adRequest.getTag(), 10000, "From some reason no Http Response");
                return;
            }
            if (response.isSuccess()) {
                adRequest.getResponseHandler().onSuccess(response.getBody(), adRequest.getTag(), response.getParsed());
                adRequest.clearResponseHandler();
                request.clearCallback();
            } else {
                adRequest.getResponseHandler().onFailure(adRequest.getTag(), response.getStatusCode(), response.getBody());
                if (!response.isClientError() && request.canRetry()) {
                    request.incrementRetry();
                    addPendingRequest(request);
                } else {
                    adRequest.clearResponseHandler();
                    request.clearCallback();
                }
            }
        };

        return new Pair<>(httpRequest, callback);
    }

    public final <T> boolean shouldSkipRequest(@NonNull RetryableRequest<T> request) {
        // Both checks park the request rather than dropping it, so retryTask sends it later.
        if (!providerReady.get()) {
            addPendingRequest(request);
            return true;
        }
        if (!isReadyToSend(request)) {
            addPendingRequest(request);
            return true;
        }
        return false;
    }

    public final void scheduleRetryTask() {
        AppExecutor.getInstance().getExecutor().schedule(retryTask, result -> {
        }, 1L, TimeUnit.MINUTES, true, ThreadPriority.BACKGROUND);
    }

    public final void removePendingRequest(@Nullable UUID uuid) {
        if (uuid == null) return;
        synchronized (syncLock) {
            pendingRequests.remove(uuid);
        }
    }

    public final <T> void addPendingRequest(@NonNull RetryableRequest<T> request) {
        synchronized (syncLock) {
            // Each stored request gets a fresh random key; requests past their first attempt add
            // nothing here.
            if (request.isFirstAttempt()) {
                pendingRequests.put(UUID.randomUUID(), request);
            }
        }
    }

    /**
     * Ready once the MibeFen engine reports itself initialized; before that, only requests whose
     * isLoaded returns true may go out.
     */
    public final <T> boolean isReadyToSend(@NonNull RetryableRequest<T> request) {
        if (MibeFen.isInitialized()) {
            return true;
        }
        return request.isLoaded();
    }

}
