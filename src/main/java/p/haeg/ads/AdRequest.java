/*
 * Holds one HTTP request: a method, a URL kept in tag, an optional JSON body, form-encoded headers
 * and the listener for its typed response. Both constructors end in initHeaders, so headers starts
 * as a new map holding only the form content type, and cacheable starts true. Callers read the
 * body either as raw JSON text or as a query string built by JsonUtils. They drop the listener
 * with clearResponseHandler.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest<T> {

    public final HttpMethod method;
    public final String tag;
    public JSONObject body;
    public ResponseListener<T> listener;
    public Map<String, String> headers;
    public boolean cacheable = true;

    public AdRequest(@NonNull HttpMethod url, @NonNull String tag, @NonNull ResponseListener<T> listener) {
        this(url, tag, null, listener);
    }

    public AdRequest(@NonNull HttpMethod url, @NonNull String tag, @Nullable JSONObject body, @NonNull ResponseListener<T> listener) {
        this.method = url;
        this.tag = tag;
        this.body = body;
        this.listener = listener;
        initHeaders();
    }

    /** The URL, which the request keeps as its tag. */
    @NonNull
    public String getUrl() {
        return tag;
    }

    @NonNull
    public String getRequestMethod() {
        return method.name();
    }

    @NonNull
    public String getUrlString() {
        // Despite its name this yields the method's toString text, not the URL; the URL itself
        // comes from getUrl.
        return method.toString();
    }

    @NonNull
    public String getTag() {
        return tag;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeaders(@NonNull Map<String, String> headers, boolean cacheHeaders) {
        // Entries are merged into the existing map, overwriting shared keys, and the given flag
        // replaces cacheable outright, so adding headers can turn caching off.
        this.headers.putAll(headers);
        this.cacheable = cacheHeaders;
    }

    @Nullable
    public String getBodyString() {
        return body != null ? body.toString() : null;
    }

    @Nullable
    public String getEncodedBody() throws UnsupportedEncodingException, JSONException {
        return JsonUtils.toQueryString(body);
    }

    @NonNull
    public ResponseListener<T> getResponseHandler() {
        return listener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdRequest<?> that = (AdRequest<?>) o;
        // The listener is compared too, so two requests with equal fields but different listeners
        // differ, and clearing it with clearResponseHandler changes both equality and the hash.
        return method == that.method && Objects.equals(tag, that.tag) && Objects.equals(headers, that.headers) && Objects.equals(body, that.body) && Objects.equals(listener, that.listener);
    }

    @Override
    public int hashCode() {
        return Objects.hash(method, tag, headers, body, listener);
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void clearResponseHandler() {
        this.listener = null;
    }

    public final void initHeaders() {
        this.headers = new HashMap<>();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        cacheable = true;
    }
}
