package p.haeg.ads;

import androidx.annotation.Nullable;

/**
 * Gives access to the ad object a holder currently keeps, which may be null.
 */
public interface AdObjectHolder2<T> {

    @Nullable
    Object getAd();

}
