/*
 * Base for wrappers that hold a network's ad object weakly and may own one per-SDK AdAdapter.
 * Subclasses capture and install listeners through saveOriginalListener and attachListener, which
 * setupListeners calls in that order. Destroy, click and state queries go to the adapter when
 * there is one, and the state falls back to UNKNOWN.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

public abstract class AdWrapper2<T> implements AdAdapter2 {
    @NonNull
    public final AdEventReporter context;
    /**
     * Weak, so the wrapper does not keep the ad alive; subclasses must expect get() to return null
     * after release or garbage collection.
     */
    public WeakReference<T> adRef;
    public AdFormat adFormat;
    public AHListener listener;
    public AdAdapter adapter;

    public AdWrapper2(
            @NonNull AdEventReporter context,
            @Nullable AHListener listener,
            @Nullable T ad,
            AdFormat adFormat
    ) {
        this.context = context;
        this.listener = listener;
        this.adRef = new WeakReference<>(ad);
        this.adFormat = adFormat;
    }

    public void setupListeners() {
        // The original listener has to be read before the wrapper's own listener replaces it on
        // the ad.
        saveOriginalListener();
        attachListener();
    }

    @Override
    public void release() {
        releaseAdapter();
        listener = null;
        // clear drops the ad but leaves adRef itself non-null, so later adRef.get() calls return
        // null instead of throwing.
        adRef.clear();
    }

    @Override
    public AdResult getAdResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void setAdObject(@Nullable Object object) {
    }

    @Override
    public Object getAdObject() {
        // Nothing is cached; each call asks the subclass again.
        return createAdObject();
    }

    @Override
    public void destroy() {
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    public void onAdClicked2() {
        // Each click reinstalls the wrapper's listener before the click is forwarded to the
        // adapter.
        attachListener();
        if (adapter != null) {
            adapter.onAdClicked();
        }
    }

    @Override
    public AdStateResult getStateResult() {
        if (adapter != null) {
            return adapter.getStateResult();
        }
        return AdStateResult.UNKNOWN;
    }

    /**
     * Releases the adapter and sets it to null, so a second call does nothing.
     */
    public void releaseAdapter() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    public abstract void saveOriginalListener();

    @Nullable
    public abstract Object createAdObject();

    public abstract void attachListener();

    /**
     * The request details the wrapper hands to AdSdkResolver when the ad loads.
     */
    @NonNull
    public abstract AdRequestInfo createAdInfo(@NonNull T ad, @Nullable String adUnitId, @Nullable Object extra);
}
