package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.vungle.warren.ui.VungleActivity;

/**
 * The VungleInterstitialAdapter class extends the AbstractAdController class and provides the implementation
 * for handling Vungle interstitial ads.
 */
public class VungleInterstitialAdapter extends AbstractAdController {

    /**
     * Constructs a new VungleInterstitialAdapter with the provided AdEventReporter, listener, callback and request info.
     *
     * @param context             The AdEventReporter instance.
     * @param listener            The listener for ad events.
     * @param callback            The callback for ad events.
     * @param adRequestInfo       The AdRequestInfo object containing ad request information.
     */
    public VungleInterstitialAdapter(@NonNull AdEventReporter context, @Nullable AHListener listener,
                                     @Nullable AdCallback callback,
                                     @NonNull AdRequestInfo adRequestInfo) {
        super(
                AdFormat.INTERSTITIAL,
                AdSdk.VUNGLE,
                new VungleInterstitialFactory(),
                listener, context,
                callback,
                adRequestInfo);
    }

    /**
     * Retrieves the Vungle activity from the provided object, or the current activity otherwise.
     *
     * @param bridge An object that may be the VungleActivity.
     * @return The activity instance, or null if not available.
     */
    @Nullable
    @Override
    public Activity getActivity(@Nullable Object bridge) {
        // A missing SDK class or an activity of another type both end in null rather than an
        // exception.
        try {
            boolean activityAvailable = AdUtils2.isClassAvailable("com.vungle.warren.ui.VungleActivity");
            if (!activityAvailable)
                return null;
            if (bridge instanceof VungleActivity)
                return (VungleActivity) bridge;

            // The current activity is cast to VungleActivity, so any other foreground activity
            // throws ClassCastException and yields null.
            return (VungleActivity) ReflectionUtils.getCurrentActivity();
        } catch (ClassCastException ignored) {
            return null;
        }
    }

    /**
     * Returns the AdSdk reported by this adapter.
     *
     * @return The AdSdk reported by this adapter.
     */
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

}
