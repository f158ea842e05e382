/*
 * Contract for an ad wrapper: read or replace its ad object, report results and clicks, then
 * release or destroy it.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;

public interface AdAdapter2 {

    @Nullable Object getAdObject();
    void setAdObject(@Nullable Object adObject);

    AdResult getAdResult();
    AdStateResult getStateResult();
    void onAdClicked2();

    void release();
    void destroy();
}
