package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

/**
 * What the WebView monitor reports about the ad's page. The weak references never keep a
 * WebView alive.
 */
public interface WebViewCallbacks {
	void onAdLoaded();

	void onRefresh();

	void onReset();

	void onRelease();

	/** The page's location; null when only a navigation was seen. */
	void onLocation(@NonNull WeakReference<WebView> webViewRef, @Nullable String location);

	/** Entries ([{url, type}]) the injected script found at injection. */
	void onEntries(@NonNull WeakReference<WebView> webViewRef, @NonNull JSONArray entries);

	/** Entries the page sent later, as the JSON text of [{url, type}]. */
	void onEntriesResponse(@NonNull WeakReference<WebView> webViewRef, @NonNull String entries);

	/** URLs seen through the clients; true when one of them was matched. */
	boolean sendEntries(@NonNull WeakReference<WebView> webViewRef, @NonNull Set<String> entries);
}
