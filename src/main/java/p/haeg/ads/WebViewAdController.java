package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Drives script-based checking and blocking inside an ad WebView. The WebView is held only through
 * a WeakReference, so it may already be gone when a call runs.
 */
public interface WebViewAdController {
    void bindWebView(@Nullable WeakReference<WebView> adView);

    void verifyAds(@Nullable WeakReference<WebView> adView, @NonNull List<BlockMatch> urlList, boolean isBlockingEnabled, boolean isClickThroughEnabled, @Nullable TaskCallable callable);

    void blockAds(@Nullable WeakReference<WebView> adView, @NonNull List<BlockMatch> blockList, @NonNull TaskCallable callable);

    void loadContent(@Nullable WeakReference<WebView> adView, @Nullable String jsContent);

    void setListener(@NonNull Stoppable listener);

    void pause();

    void resume();

    void stop();

    void release();

    /**
     * Sets the delay, in milliseconds, used before the controller's scheduled work.
     */
    void setDelay(long delay);
}
