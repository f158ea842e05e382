package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

/**
 * Lifecycle hooks and script entry points for an ad WebView. The weak references never keep a
 * WebView alive.
 */
public interface WebViewCallbacks {
	void onPause();

	void onResume();

	void onRelease();

	void onInit();

	boolean injectJsArray(@NonNull WeakReference<WebView> webViewRef, @NonNull JSONArray preloadedJsFunction);

	boolean injectJsFunctions(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<String> functionNames);

	void evaluateJs(@Nullable WeakReference<WebView> webViewRef, @Nullable String js);

	void runJs(@NonNull WeakReference<WebView> webViewRef, @NonNull String js);
}
