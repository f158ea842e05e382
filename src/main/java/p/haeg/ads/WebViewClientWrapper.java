/*
 * Lets a NavigationCallback observe the URLs a WebView visits, loads or fails on, while the app's
 * own WebViewClient keeps deciding what happens. Observing callbacks run the base method and then
 * the delegate, whose return value replaces the base one. Callbacks that settle a request, such as
 * SSL, auth, client certificates, redirects, form resubmission and safe browsing, run only one of
 * the two. clearReferences turns the wrapper into a plain WebViewClient. onRenderProcessGone also
 * schedules closing through the callback and detaching the view's clients.
 */
package p.haeg.ads;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Wraps another WebViewClient: each callback first reports its URL to the callback listener where
 * it has one, then runs the base WebViewClient behaviour, then forwards to the delegate. Where the
 * base behaviour would re-enter this wrapper or settle the request itself, it only runs when there
 * is no delegate. Either field may be null, and every use checks for that.
 */
public class WebViewClientWrapper extends WebViewClient {

    /**
     * Receives handleUrl, handleUri, handleClickEvent and handleClose; it is null after
     * clearReferences.
     */
    public NavigationCallback callbackListener;
    /**
     * Its return values take precedence over the base class; it is null after clearReferences.
     */
    public WebViewClient delegate;

    public WebViewClientWrapper(
            @Nullable WebViewClient delegate,
            @NonNull NavigationCallback callback) {
        this.delegate = delegate;
        this.callbackListener = callback;
    }

    public void clearReferences() {
        // After this call, every override reports nothing and falls back to the base WebViewClient
        // behaviour.
        delegate = null;
        callbackListener = null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (callbackListener != null) {
            callbackListener.handleUrl(url);
        }
        // The base result is computed first but is kept only when there is no delegate; for
        // example, base false and delegate true gives true.
        boolean res = super.shouldOverrideUrlLoading(view, url);
        if (delegate != null) {
            res = delegate.shouldOverrideUrlLoading(view, url);
        }
        return res;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request may be null, and then nothing is reported, but the call still goes on to the
        // delegate, or to the base class when there is no delegate.
        if (request != null && callbackListener != null) {
            callbackListener.handleUri(request.getUrl());
        }
        // Only one of delegate and base runs, so the base default never competes with the
        // delegate's decision.
        boolean res;
        if (delegate != null) {
            res = delegate.shouldOverrideUrlLoading(view, request);
        } else {
            res = super.shouldOverrideUrlLoading(view, request);
        }
        return res;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Reporting comes before either client sees the event, so the callback has the URL even if
        // the delegate throws.
        if (callbackListener != null) {
            callbackListener.handleUrl(url);
        }
        super.onPageStarted(view, url, favicon);
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (callbackListener != null) {
            callbackListener.handleUrl(url);
        }
        super.onPageFinished(view, url);
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // WebView calls this for each resource, so the callback can receive many URLs for a single
        // page.
        if (callbackListener != null) {
            callbackListener.handleUrl(url);
        }
        super.onLoadResource(view, url);
        if (delegate != null) {
            delegate.onLoadResource(view, url);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (callbackListener != null) {
            callbackListener.handleUrl(url);
        }
        super.onPageCommitVisible(view, url);
        if (delegate != null) {
            delegate.onPageCommitVisible(view, url);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
        // WebView calls shouldInterceptRequest on a background thread, so handleUri runs off the
        // main thread here.
        if (request != null && callbackListener != null) {
            callbackListener.handleUri(request.getUrl());
        }
        WebResourceResponse res;
        if (delegate != null) {
            // When a delegate exists, its response, null included, is returned without consulting
            // the base.
            res = delegate.shouldInterceptRequest(view, request);
        } else {
            res = super.shouldInterceptRequest(view, request);
        }
        return res;
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (callbackListener != null) {
            callbackListener.handleUrl(url);
        }
        // As with the String overload of shouldOverrideUrlLoading, the base response is discarded
        // when a delegate exists.
        WebResourceResponse res = super.shouldInterceptRequest(view, url);
        if (delegate != null) {
            res = delegate.shouldInterceptRequest(view, url);
        }
        return res;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (request != null && callbackListener != null) {
            // Only the host is known for a certificate request, so it is reported through
            // handleUrl.
            callbackListener.handleUrl(request.getHost());
        }
        if (delegate != null) {
            delegate.onReceivedClientCertRequest(view, request);
        } else {
            // The base implementation cancels the certificate request, so it runs only when no
            // delegate can answer.
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request != null && callbackListener != null) {
            callbackListener.handleUri(request.getUrl());
        }
        super.onReceivedError(view, request, error);
        if (delegate != null) {
            delegate.onReceivedError(view, request, error);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request != null && callbackListener != null) {
            callbackListener.handleUri(request.getUrl());
        }
        super.onReceivedHttpError(view, request, errorResponse);
        if (delegate != null) {
            delegate.onReceivedHttpError(view, request, errorResponse);
        }
    }

    /**
     * The delegate's result, or the base result when there is no delegate, is returned to WebView
     * at once.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The delegate or base answer is fixed before any cleanup is scheduled, so both the
        // callable and this method return that same value.
        boolean res = delegate != null
                ? delegate.onRenderProcessGone(view, detail)
                : super.onRenderProcessGone(view, detail);

        if (callbackListener != null) {
            // The cleanup only runs when a callback listener is set.
            callbackListener.handleClickEvent(new SafeCallable(() -> {
                boolean innerRes = res;

                // Detach the clients from the dead WebView shortly afterwards
                AdUtils2.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read again at run time, so a clearReferences during the
                        // delay skips handleClose.
                        if (callbackListener != null) {
                            callbackListener.handleClose();
                        }

                        if (view != null) {
                            // Clearing both clients detaches this wrapper and any chrome client
                            // from the dead view.
                            view.setWebViewClient(null);
                            view.setWebChromeClient(null);
                        }
                    }
                }, 10L);
                return innerRes;
            }));
        }

        return res;
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // The base implementation sends cancelMsg, so letting both run would answer the redirect
        // twice.
        if (delegate != null) {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older overload has no request object, and nothing is reported to the callback.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // The base implementation sends dontResend, so it runs only without a delegate.
        if (delegate != null) {
            delegate.onFormResubmission(view, dontResend, resend);

        } else {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (delegate != null) {
            delegate.onReceivedSslError(view, handler, error);
        } else {
            // The base implementation cancels the SSL load, so it must not pre-empt the delegate's
            // decision.
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            // The base implementation cancels the auth request, so it runs only when no delegate
            // exists.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // The delegate result replaces the base result, as in the String overload of
        // shouldOverrideUrlLoading.
        boolean res = super.shouldOverrideKeyEvent(view, event);
        if (delegate != null) {
            res = delegate.shouldOverrideKeyEvent(view, event);
        }
        return res;
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        super.onUnhandledKeyEvent(view, event);
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
        if (delegate != null) {
            delegate.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        if (delegate != null) {
            delegate.onSafeBrowsingHit(view, request, threatType, callback);
        } else {
            // The base implementation shows the safe-browsing interstitial through the callback,
            // so it runs only without a delegate.
            super.onSafeBrowsingHit(view, request, threatType, callback);
        }
    }

    public WebViewClient getDelegate() {
        // Returns null after clearReferences or when no delegate was given.
        return delegate;
    }
}
