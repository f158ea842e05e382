package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Gives access to the ad object a holder currently keeps, which may be null.
 */
public interface AdObjectHolder2<T> {

    @Nullable
    Object getAd();

    /**
     * Gives the holder the ad view to read from; holders that need no view ignore it.
     */
    default void bindAdView(@NonNull WeakReference<Object> adView) {
    }

    default void onRelease() {
    }
}
