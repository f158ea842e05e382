package p.haeg.ads;

import androidx.annotation.NonNull;

/**
 * Receives each status of the background initialisation.
 */
public interface ProviderCallback {
    /**
     * May be called several times, once for each status reached.
     */
    void onResult(@NonNull AdSdkProvider status);
}
