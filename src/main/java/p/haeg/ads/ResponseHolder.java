/*
 * Holds an HTTP status code and body and, when a target class is given, deserializes a 200 body
 * into that class with Gson.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class ResponseHolder<T> {

    @NonNull
    public final ResponseListener<T> parser;
    @Nullable
    public final Class<T> type;
    public int statusCode;
    @NonNull
    public String body;
    @Nullable
    public T parsed;

    public ResponseHolder(int statusCode,
                          @Nullable String body,
                          @Nullable Class<T> type,
                          @NonNull ResponseListener<T> parser) {
        this.type = type;
        this.parser = parser;
        // The status is set before the body because setBody parses at once and parsing requires
        // status 200. Changing the status later does not trigger a new parse.
        setStatusCode(statusCode);
        setBody(body);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @Nullable
    public T getParsed() {
        return parsed;
    }

    public void setBody(@Nullable String body) {
        this.body = body;
        this.parseBody();
    }

    public boolean isSuccess() {
        return body != null && statusCode == 200;
    }

    /**
     * Only 400 and 413 count as client errors, and only when a body is present.
     */
    public boolean isClientError() {
        return body != null && (statusCode == 400 || statusCode == 413);
    }

    public boolean hasType() {
        return type != null;
    }

    public final void parseBody() {
        // Parses only when a type is set and the status is 200. Invalid JSON is logged and leaves
        // parsed unchanged.
        if (hasType() && statusCode == 200) {
            try {
                this.parsed = new Gson().fromJson(body, this.type);
            } catch (JsonSyntaxException e) {
                Logger2.logException(e);
            }
        }
    }

}
