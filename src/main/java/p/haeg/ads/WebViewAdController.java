/*
 * Contract for an object that tracks an ad WebView and loads ads into it, with hooks for
 * readiness, attachment, forced close, data renewal and release.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

public interface WebViewAdController {
    void setLifecycleListener(@NonNull Stoppable listener);

    void onWebViewReady(@Nullable WeakReference<WebView> adView, @Nullable String location);

    void loadAds(@Nullable WeakReference<WebView> adView, @NonNull List<BlockMatch> blocks, boolean isRefresh, boolean silentRequest, @Nullable SafeRunnable callback);

    /**
     * Shorter form of loadAds that requires a callback and leaves the refresh and silent flags to
     * the implementation.
     */
    void loadAds(@Nullable WeakReference<WebView> adView, @NonNull List<BlockMatch> blocks, @NonNull SafeRunnable callback);

    void onWebViewAttached(@Nullable WeakReference<WebView> adView);

    /**
     * The ad was force closed after closeDuration seconds on screen.
     */
    void onForceClose(long closeDuration);

    void renewAdData();

    void refreshAdData();

    void resetReady();

    void release();
}
