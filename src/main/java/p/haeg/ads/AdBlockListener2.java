/*
 * Callback contract for ad blocking on a WebView: the WebView becoming ready, a finished scan with
 * its matches and a callable to continue, a scan result with cleared and resized flags, and a
 * final block with its reasons.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;
import java.util.List;

public interface AdBlockListener2 {

    void onWebViewReady(@Nullable WeakReference<WebView> webViewRef);

    void onScanComplete(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockMatch> matches, @NonNull TaskCallable scanCompleteCallback);
    void onScanResult(@Nullable WeakReference<WebView> webViewRef, @NonNull List<BlockMatch> matches, boolean cleared, boolean resized);

    void onAdBlocked(@NonNull WeakReference<WebView> blockedView, @NonNull AdBlockReason[] reasons);
}
