/*
 * Wraps an AdQualityListener so that each ad passed to startTimeout gets a verification deadline.
 * If no outcome arrives within timeoutMillis, a background task reports onAdNotVerified with
 * reason TIMEOUT. Every outcome callback cancels that ad's pending task through cancelTimeout.
 * Outcomes go to delegate or to displayDelegate depending on useDisplayDelegate.
 * beginDisplayVerification sets that flag, and startTimeout and the verified and blocked callbacks
 * clear it. Within this class, pendingTimeouts is touched only under this object's monitor,
 * because the caller's thread and the scheduler thread both reach it.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.AdQualityListener;
import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdCallback implements AdQualityListener {

    /**
     * Receives first-phase outcomes and every not-verified report; when null those callbacks are
     * dropped.
     */
    public AdQualityListener delegate;
    // Delegate for the display verification step
    public AdQualityListener displayDelegate;

    /**
     * Holds at most one future per ad key, because startTimeout cancels and removes the old entry
     * before adding a new one; keys match by equals/hashCode as in any HashMap.
     */
    public final Map<Object, ScheduledFuture<?>> pendingTimeouts;
    public final long timeoutMillis;
    /**
     * Set when a deadline starts and reset to null by every outcome callback.
     */
    public Long verificationStartTime = null;
    /**
     * True only between beginDisplayVerification and the next verified or blocked outcome; the
     * atomic lets the scheduler thread see a value written on the caller's thread.
     */
    public AtomicBoolean useDisplayDelegate = new AtomicBoolean(false);


    public AdCallback(
            @Nullable AdQualityListener delegate,
            Long timeout) {
        this.delegate = delegate;
        // A null timeout falls back to BackoffTable.DEFAULT_TIMEOUT.
        this.timeoutMillis = timeout == null ? BackoffTable.DEFAULT_TIMEOUT : timeout;
        this.pendingTimeouts = new HashMap<>();
    }

    /**
     * Starts tracking the verification timeout for an ad.
     *
     * @param ad             The ad instance.
     * @param format         The ad format.
     */
    public void startTimeout(
            @NonNull Object ad,
            @NonNull AdFormat format,
            int adSdkId,
            @NonNull String adSdkName
    ) {
        // Drops an earlier deadline for the same ad, so restarting verification does not leave a
        // stale timer that would later report TIMEOUT.
        cancelTimeout(ad);
        // Mark the start of verification
        verificationStartTime = System.currentTimeMillis();
        // Reset the delegate switch for the new ad
        useDisplayDelegate.set(false);
        // Schedule a new timeout
        ScheduledFuture<?> future = AppExecutor.getInstance().scheduleInBackgroundWithFuture(
                new TaskCallable(
                        () -> onAdNotVerified(
                                ad,
                                format,
                                DirectMediationAdNotVerifyReason.TIMEOUT,
                                adSdkId,
                                adSdkName,
                                System.currentTimeMillis()
                        )
                ),
                timeoutMillis,
                TimeUnit.MILLISECONDS
        );

        synchronized (this) {
            pendingTimeouts.put(ad, future);
        }
    }

    /**
     * Begins the display verification step.
     * This sets the delegate to be used for any display-related callbacks.
     */
    public void beginDisplayVerification(@Nullable Object ad, @Nullable AdQualityListener displayDelegate) {
        // From here until an outcome resets the flag, verified and blocked results go to this
        // display delegate instead of delegate.
        this.displayDelegate = displayDelegate;
        useDisplayDelegate.set(true);
        // Cancel any pending timeout for this ad.
        cancelTimeout(ad);
    }

    @Override
    public void onAdVerified(
            @Nullable Object ad,
            @NonNull AdFormat format,
            int adSdkId,
            @NonNull String adSdkName,
            long ts
    ) {
        cancelTimeout(ad);
        verificationStartTime = null;
        // Use the appropriate delegate based on which verification step was active.
        if (useDisplayDelegate.get()) {
            if (displayDelegate != null) {
                displayDelegate.onAdVerified(ad, format, adSdkId, adSdkName, ts);
            }
        } else {
            if (delegate != null) {
                delegate.onAdVerified(ad, format, adSdkId, adSdkName, ts);
            }
        }
        // Reset for future callbacks.
        useDisplayDelegate.set(false);
    }

    @Override
    public void onAdBlocked(
            @Nullable Object ad,
            @NonNull AdFormat format,
            @NonNull AdBlockReason[] adBlockReasons,
            @NonNull String placement,
            int adSdkId,
            @NonNull String adSdkName,
            long ts
    ) {
        cancelTimeout(ad);
        verificationStartTime = null;
        if (useDisplayDelegate.get()) {
            if (displayDelegate != null) {
                // In the display phase a block is reported to the display delegate as
                // onAdBlockedOnDisplay, not as onAdBlocked.
                displayDelegate.onAdBlockedOnDisplay(ad, format, adBlockReasons, placement, adSdkId, adSdkName, ts);
            }
        } else {
            if (delegate != null) {
                delegate.onAdBlocked(ad, format, adBlockReasons, placement, adSdkId, adSdkName, ts);
            }
        }
        // Reset for future callbacks.
        useDisplayDelegate.set(false);
    }

    /**
     * Called both by the timeout task and by direct callers; it ignores useDisplayDelegate, leaves
     * it unchanged and reports only to delegate.
     */
    @Override
    public void onAdNotVerified(
            @NonNull Object ad,
            @NonNull AdFormat format,
            @NonNull DirectMediationAdNotVerifyReason reason,
            int adSdkId,
            @NonNull String adSdkName,
            long ts
    ) {
        cancelTimeout(ad);
        verificationStartTime = null;
        if (delegate != null) {
            delegate.onAdNotVerified(ad, format, reason, adSdkId, adSdkName, ts);
        }
    }

    @Override
    public void onAdBlockedOnDisplay(
            @NonNull Object ad, @NonNull AdFormat format,
            @NonNull AdBlockReason[] adBlockReasons, @NonNull String placement,
            int adSdkId, @NonNull String adSdkName, long ts
    ) {
        cancelTimeout(ad);
        // Reset the delegate switch so future callbacks use the normal delegate
        useDisplayDelegate.set(false);
        verificationStartTime = null;

        // Unlike the other outcomes, this one reaches both listeners, delegate first, whichever
        // phase was active.
        if (delegate != null) {
            delegate.onAdBlockedOnDisplay(ad, format, adBlockReasons, placement,
                    adSdkId, adSdkName, ts);
        }
        if (displayDelegate != null) {
            displayDelegate.onAdBlockedOnDisplay(ad, format, adBlockReasons, placement,
                    adSdkId, adSdkName, ts);
        }
    }

    /**
     * Release resources, cancel all scheduled timeouts, and clear the references to the delegates.
     */
    public void release() {
        // Timeouts are cancelled before the delegates are cleared; a timeout task that runs after
        // release finds delegate null and reports nothing.
        cancelAllTimeouts();
        if (delegate != null) {
            delegate = null;
        }
        if (displayDelegate != null) {
            displayDelegate = null;
        }
    }

    /**
     * cancel(false) lets a task that is already running finish; an ad that is null or has no entry
     * is ignored.
     */
    public final synchronized void cancelTimeout(@Nullable Object ad) {
        if (ad != null && pendingTimeouts.containsKey(ad)) {
            if (pendingTimeouts.get(ad) != null) {
                pendingTimeouts.get(ad).cancel(false);
                pendingTimeouts.remove(ad);
            }
        }
    }

    public final synchronized void cancelAllTimeouts() {
        for (Map.Entry<Object, ScheduledFuture<?>> entry : pendingTimeouts.entrySet()) {
            // cancel(true) may interrupt a task that is already running, unlike the single-ad
            // cancel.
            entry.getValue().cancel(true);
        }
        pendingTimeouts.clear();
    }
}
