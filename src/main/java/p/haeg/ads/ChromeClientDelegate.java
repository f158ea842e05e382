/*
 * Sits in a WebView's chrome client slot and relays every callback to an optional inner
 * WebChromeClient while reporting titles and unload URLs to a NavigationCallback. Most void
 * callbacks run the WebChromeClient default first and then the delegate. Methods that return a
 * value compute the default result and then return the delegate's answer if there is one, so the
 * default is only a fallback. onPermissionRequest calls either the delegate or the default, never
 * both. clear detaches both collaborators, after which only the default behaviour remains.
 */
package p.haeg.ads;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class ChromeClientDelegate extends WebChromeClient {

    /**
     * May be null; every relay checks it, and clear sets it back to null.
     */
    public WebChromeClient delegate;

    /**
     * Receives titles from onReceivedTitle and URLs from onJsBeforeUnload; null after clear.
     */
    public NavigationCallback listener;

    public ChromeClientDelegate(@Nullable WebChromeClient delegate, @NonNull NavigationCallback callback) {
        this.delegate = delegate;
        listener = callback;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // The default behaviour always runs, even when a delegate is present.
        super.onProgressChanged(webView, newProgress);
        if (delegate != null) {
            delegate.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // The page title, not a URL, is what reaches handleUrl here; the listener is called before
        // the delegate sees the title.
        if (listener != null) {
            listener.handleUrl(title);
        }
        if (delegate != null) {
            delegate.onReceivedTitle(webView, title);
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The default result is computed for every call but is returned only when there is no
        // delegate.
        boolean superRes = super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
        if (delegate != null) {
            return delegate.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
        }
        return superRes;
    }

    @Override
    public void onRequestFocus(WebView webView) {
        super.onRequestFocus(webView);
        if (delegate != null) {
            delegate.onRequestFocus(webView);
        }
    }

    @Override
    public void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
        if (delegate != null) {
            delegate.onCloseWindow(webView);
        }
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
        boolean superRes = super.onJsBeforeUnload(webView, url, message, jsResult);

        // The navigation listener is told about the unloading URL before the delegate decides how
        // the dialog is handled.
        if (listener != null) {
            listener.handleUrl(url);
        }
        // With a delegate present its return value decides whether the page's unload dialog is
        // treated as handled.
        if (delegate != null) {
            return delegate.onJsBeforeUnload(webView, url, message, jsResult);
        }
        return superRes;
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        if (delegate != null) {
            delegate.onReceivedIcon(webView, bitmap);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        if (delegate != null) {
            delegate.onReceivedTouchIconUrl(webView, url, precomposed);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
        if (delegate != null) {
            delegate.onShowCustomView(view, customViewCallback);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, requestedOrientation, customViewCallback);
        if (delegate != null) {
            delegate.onShowCustomView(view, requestedOrientation, customViewCallback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (delegate != null) {
            delegate.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // The same default-then-delegate pattern applies to every JS dialog callback below:
        // onJsAlert, onJsConfirm and onJsPrompt.
        boolean superRes = super.onJsAlert(webView, url, message, jsResult);
        if (delegate != null) {
            return delegate.onJsAlert(webView, url, message, jsResult);
        }
        return superRes;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        boolean superRes = super.onJsConfirm(webView, url, message, jsResult);
        if (delegate != null) {
            return delegate.onJsConfirm(webView, url, message, jsResult);
        }
        return superRes;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        boolean superRes = super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        if (delegate != null) {
            return delegate.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }
        return superRes;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        if (delegate != null) {
            delegate.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        if (delegate != null) {
            delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        if (delegate != null) {
            delegate.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        // Either the delegate or the default handles the request, not both; the WebChromeClient
        // default denies it, so calling it first would deny before the delegate could grant.
        if (delegate != null) {
            delegate.onPermissionRequest(permissionRequest);
        } else {
            // Without a delegate the request is denied by the default implementation.
            super.onPermissionRequest(permissionRequest);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        // Cancellation has no outcome to decide, so here both the default and the delegate run.
        super.onPermissionRequestCanceled(permissionRequest);
        if (delegate != null) {
            delegate.onPermissionRequestCanceled(permissionRequest);
        }
    }

    @Override
    public boolean onJsTimeout() {
        // With no delegate the default result of onJsTimeout is returned.
        boolean superRes = super.onJsTimeout();
        if (delegate != null) {
            return delegate.onJsTimeout();
        }
        return superRes;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceId) {
        super.onConsoleMessage(message, lineNumber, sourceId);
        if (delegate != null) {
            delegate.onConsoleMessage(message, lineNumber, sourceId);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The delegate's answer decides whether the console message counts as handled.
        boolean superRes = super.onConsoleMessage(consoleMessage);
        if (delegate != null) {
            return delegate.onConsoleMessage(consoleMessage);
        }
        return superRes;
    }

    @Override
    @Nullable
    public Bitmap getDefaultVideoPoster() {
        // A null result is possible from either source, which the Nullable return allows.
        Bitmap superRes = super.getDefaultVideoPoster();
        if (delegate != null) {
            return delegate.getDefaultVideoPoster();
        }
        return superRes;
    }

    @Override
    @Nullable
    public View getVideoLoadingProgressView() {
        // The delegate's view, even if null, replaces the default one when a delegate is set.
        View superRes = super.getVideoLoadingProgressView();
        if (delegate != null) {
            return delegate.getVideoLoadingProgressView();
        }
        return superRes;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> valueCallback) {
        super.getVisitedHistory(valueCallback);
        if (delegate != null) {
            delegate.getVisitedHistory(valueCallback);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The delegate's boolean is returned when it exists; the default result is only the
        // fallback.
        boolean superRes = super.onShowFileChooser(webView, valueCallback, fileChooserParams);
        if (delegate != null) {
            return delegate.onShowFileChooser(webView, valueCallback, fileChooserParams);
        }
        return superRes;
    }

    /**
     * Detaches both collaborators; the client stays installable and afterwards falls back to the
     * WebChromeClient defaults only.
     */
    public void clear() {
        this.delegate = null;
        listener = null;
    }

    /**
     * Returns null after clear or when none was given.
     */
    public WebChromeClient getDelegate() {
        return delegate;
    }
}
