/*
 * Closes an ad activity once a configured number of seconds has passed. The constructor enables
 * the timer only when privacy handling is on, the configuration sets a timeout of at least one
 * second for this format and network, and the expected activity class can be loaded; otherwise the
 * object stays disabled and its methods return early. A change of activity restarts a background
 * task, and pause or destroy cancels it. When the task fires, onTimeout finds the expected
 * activity, asks for it to finish, and reports the timeout to the listener.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdTimeout {

    public AdSdk sdk;
    public String sdkName;

    public AdFormat format;

    public ScheduledFuture<?> timeoutTask;
    public WeakReference<Activity> activityRef;

    /**
     * Set only at the end of a successful constructor and cleared by disable; nothing here sets it
     * again, so a paused or destroyed instance stays inert.
     */
    public boolean enabled = false;
    public long timeoutSeconds = 0;
    public String activityClassName;

    @Nullable
    public TimeCallback listener;

    public AdTimeout(@NonNull TimeCallback listener, AdSdk sdk, AdFormat format, @Nullable String activityClassName) {
        if (!AdapterManager.getInstance().isPrivacyEnabled()) {
            return;
        }
        if (MibeFen.getAHSdkConfiguration() == null || MibeFen.getAHSdkConfiguration().getAdTimeoutSeconds() < 1 ||
                !AdUtils2.isAllowedValue(MibeFen.getAHSdkConfiguration().getAdTimeoutFormats(), format)) {
            return;
        }
        AdSdk[] allowedSdks = MibeFen.getAHSdkConfiguration().getAdTimeoutAdNetworks();
        // An empty network list allows every SDK; a non-empty list must contain this SDK.
        if (allowedSdks.length > 0 && !AdUtils2.isAllowedValue(allowedSdks, sdk)) {
            return;
        }
        if (TextUtils.isEmpty(activityClassName) || !AdUtils2.isClassAvailable(activityClassName)) {
            return;
        }
        this.listener = listener;
        this.sdk = sdk;
        this.sdkName = AdapterManager.getInstance().getAdapterVersion(sdk);
        this.format = format;
        // Uses the larger of the two values, both in seconds, e.g. max(5, 30) gives 30 seconds.
        this.timeoutSeconds = Math.max(MibeFen.getAHSdkConfiguration().getAdTimeoutSeconds(), AdapterManager.getInstance().getConfigTtlSeconds());
        this.activityClassName = activityClassName;
        this.enabled = true;
    }

    public void onActivityChanged(@Nullable Activity activity) {
        if (!enabled) {
            return;
        }
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        }
        // Every call, even with a null activity, cancels any pending task and starts a new full
        // countdown; a null activity keeps the one remembered before.
        restartTimeout();
    }

    public void onPause() {
        disable();
    }

    public void destroy() {
        // Disabling first stops the pending task before the references are dropped.
        disable();
        if (this.activityRef != null) {
            this.activityRef.clear();
        }
        this.listener = null;
    }

    public final void restartTimeout() {
        if (!enabled) {
            return;
        }
        cancelTimeout();
        scheduleTimeout();
    }

    public final void disable() {
        enabled = false;
        cancelTimeout();
    }

    /**
     * Checks neither enabled nor an earlier task; restartTimeout cancels first and checks enabled
     * before calling this.
     */
    public final void scheduleTimeout() {
        timeoutTask = AppExecutor.getInstance().scheduleInBackgroundWithFuture(
                new TaskCallable(this::onTimeout),
                timeoutSeconds, TimeUnit.SECONDS);
    }

    public final void cancelTimeout() {
        if (timeoutTask == null) {
            return;
        }
        // cancel(false) does not interrupt a run already in progress, so onTimeout relies on its
        // own enabled check.
        timeoutTask.cancel(false);
        timeoutTask = null;
    }

    public final void onTimeout() {
        if (!enabled) {
            return;
        }
        // Forget a remembered activity that is not the expected ad activity
        if (activityRef != null && activityRef.get() != null
                && !activityRef.get().getClass().getName().equals(activityClassName)) {
            activityRef.clear();
        }
        // With no live reference, falls back to the foreground activity and gives up unless it is
        // the expected class.
        if (activityRef == null || activityRef.get() == null) {
            Activity currentActivity = ReflectionUtils.getCurrentActivity();
            if (currentActivity != null && currentActivity.getClass().getName().equals(activityClassName)) {
                activityRef = new WeakReference<>(currentActivity);
            } else {
                return;
            }
        }
        if (AdUtils2.finishActivityAsync(activityRef)) {
            if (listener != null) {
                // The listener is told only when the finish request is accepted, and it gets the
                // timeout in seconds.
                listener.onTime(timeoutSeconds);
            }
        }
    }
}
