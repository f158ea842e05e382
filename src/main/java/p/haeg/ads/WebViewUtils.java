/*
 * Static helpers for web content: a depth-first search for the first WebView under a view, the
 * Chrome major version from a user-agent string, and a test for JSON values that carry nothing.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebViewUtils {

    /**
     * Pre-order depth-first search over children in index order, so the first WebView reached
     * wins. The WebView test comes before the ViewGroup test because WebView is itself a
     * ViewGroup, so a WebView nested inside another is never searched for.
     */
    public static WebView findWebView(View node) {
        if (node == null) {
            return null;
        }

        // Matched
        if (node instanceof WebView) {
            return (WebView) node;
        }

        // Views whose content is not searched
        if (node instanceof ViewStub) {
            return null;
        }

        if (node instanceof VideoView) {
            return null;
        }

        if (!(node instanceof ViewGroup)) {
            return null;
        }

        // ViewGroup: traverse children
        ViewGroup viewGroup = (ViewGroup) node;
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            WebView webView = findWebView(viewGroup.getChildAt(index));
            if (webView != null)
                return webView;
        }
        
        return null;
    }

    public static int parseChromeVersion(@Nullable String agrString) {
        if (TextUtils.isEmpty(agrString)) {
            return 0;
        }

        // Takes one character before "Chrome/" or "chrome/" and the dotted number after it: "...
        // Chrome/120.0.6099.43 Safari" gives 120, while "Chrome/120" with no dot gives 0.
        Pattern pattern = Pattern.compile("(\\n\\r)*.[C|c]hrome/(([0-9]|\\.)+)");

        Matcher matcher = pattern.matcher(agrString);
        if (matcher.find()) {
            String[] versionString = matcher.group(0).split("/");

            if (versionString.length > 1) {
                String[] versionNumberString = versionString[1].split("\\.");

                if (versionNumberString.length > 1) {
                    return Integer.parseInt(versionNumberString[0]);
                }
            }
        }

        return 0;
    }

    public static boolean isEmptyJsonValue(@Nullable String key) {
        // True for null, "", "[]" and "null", so an empty array or a JSON null written as text
        // counts as absent; "{}" does not.
        return TextUtils.isEmpty(key) || key.equals("[]") || key.equals("null");
    }
}
