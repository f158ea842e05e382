/*
 * Base controller that builds an ad wrapper through a factory the first time an ad view is
 * attached to a resolvable activity, then passes lifecycle calls on to it. The wrapper is kept in
 * adInstance. onStop, cancel, reset and release each let go of it and set the field to null, so
 * the next attach builds a fresh wrapper. onAdLoaded never touches the wrapper; it only reports
 * the ad as not verified, with the reason that validation happens on display.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

public abstract class AbstractAdController extends BaseAdController {

    /**
     * Subclasses turn the callback's context into an Activity; returning null makes
     * onAdViewAttached do nothing.
     */
    @Nullable
    public abstract Activity getActivity(@Nullable Object context);

    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public WrapperFactory adFactory;
    public AHListener listener;
    public AdEventReporter adContext;
    public AdCallback adConfig;
    public AdRequestInfo adInfo;
    public AdAdapter adInstance;


    public AbstractAdController(AdFormat adFormat, AdSdk adSdk, @NonNull WrapperFactory adFactory,
                         @Nullable AHListener listener, @NonNull AdEventReporter adContext,
                         @Nullable AdCallback adConfig, @NonNull AdRequestInfo adInfo) {
        super(adFormat);
        this.adFormat = adFormat;
        this.adSdk = adSdk;
        this.adFactory = adFactory;
        this.listener = listener;
        this.adContext = adContext;
        this.adConfig = adConfig;
        this.adInfo = adInfo;
    }

    @Override
    public void onAdLoaded(@Nullable Object context) {
        adContext.reportNotVerified(adInfo.getAdObject(), adFormat, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, adSdk, adConfig);
    }

    @Override
    public void onStop() {
        if (adInstance != null) {
            // onStop stops the wrapper instead of releasing it, unlike cancel, reset and release,
            // which call release on it.
            adInstance.onStop();
            adInstance = null;
        }
    }

    public void cancel() {
        if (adInstance != null) {
            adInstance.release();
            adInstance = null;
        }
    }

    public void reset() {
        if (adInstance != null) {
            adInstance.release();
            adInstance = null;
        }
    }

    @Override
    public AdStateResult getStateResult() {
        // With no live wrapper the state is UNKNOWN, for example before the first attach or after
        // any of the paths that null adInstance.
        return adInstance != null ? adInstance.getStateResult() : AdStateResult.UNKNOWN;
    }

    @Override
    public void release() {
        super.release();
        if (adInstance != null) {
            adInstance.release();
            adInstance = null;
        }
        // After release adFactory is null, so a later onAdViewAttached with an activity would throw.
        adFactory = null;
    }


    @Override
    public void onAdViewAttached(@Nullable Object context) {
        Activity activity = getActivity(context);
        if (activity == null) return;

        // A second attach reuses the live wrapper: releasing it would also clear adInfo, which the
        // wrapper shares with this controller.
        if (adInstance != null) {
            adInstance.onAdViewAttached(activity);
            return;
        }
        adInstance = adFactory.createWrapper(adContext, listener, adConfig, adInfo, activity);
        // A newly built wrapper is told the ad loaded before it is told of the attach; later
        // attaches to the same wrapper skip the load call.
        adInstance.onAdLoaded(activity);
        adInstance.onAdViewAttached(activity);
    }


}
