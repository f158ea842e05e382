/*
 * Single-method callback that receives a result, which may be null.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

public interface Callback<R> {
    void onResult(@Nullable R r);
}
