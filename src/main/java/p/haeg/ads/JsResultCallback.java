package p.haeg.ads;

import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives the result of {@link android.webkit.WebView#evaluateJavascript} and hands it on; errors
 * in the handler are logged, never thrown into the WebView.
 */
public class JsResultCallback<T> implements ValueCallback<T> {

    public final Callback<T> callback;

    public JsResultCallback(@NonNull Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(@Nullable T value) {
        try {
            // Any Exception from the handler is logged here. An Error still propagates.
            callback.onResult(value);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
