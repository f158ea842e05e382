/*
 * Callback contract for a block check: onAdBlocked passes a weakly held WebView with its block
 * reasons, and onBlockCheckComplete signals that the check finished.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;

public interface AdBlockListener {
	void onAdBlocked(@NonNull WeakReference<WebView> adView, @NonNull AdBlockReason[] adBlockReasons);
	void onBlockCheckComplete();
}
