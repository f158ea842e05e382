/*
 * Builds an AdAdapter for an ad object from its event reporter, request info and optional listener
 * and callback.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.listeners.AHListener;

public interface WrapperFactory {

    @NonNull
    AdAdapter createWrapper(@NonNull AdEventReporter context, @Nullable AHListener listener, @Nullable AdCallback callback, @NonNull AdRequestInfo adapter, @NonNull Object ad);

}
