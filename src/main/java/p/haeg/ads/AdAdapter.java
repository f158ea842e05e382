package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;

/**
 * The controller a wrapper builds for one loaded ad (L2): it is told when the ad loads, is shown,
 * clicked, closed and released, and reports the ad's state.
 */
public interface AdAdapter {
    void onAdLoaded(@Nullable Object ad);
    void onAdViewAttached(@Nullable Object view);
    void onAdShown();
    void onAdClicked();
    void onAdClosed();
    /**
     * For a closing banner this is called right after onAdClosed.
     */
    void onStop();
    void refresh();

    @NonNull
    AdStateResult getStateResult();

    /**
     * Null when the adapter has no network to report.
     */
    @Nullable
    AdSdk getAdSdk();

    void release();
    void destroy();
}
