/*
 * Callback that receives an operation outcome together with an optional message and an optional
 * typed response.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface LoadCallback<T>{
    void onResult(@NonNull OperationResult operationResult, @Nullable String msg, @Nullable T response);
}
