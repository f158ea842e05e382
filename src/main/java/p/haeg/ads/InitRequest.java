/*
 * A retryable request that POSTs the basic JSON of adContext to an init endpoint and reports the
 * outcome through the optional callback. The URL is "https:" followed by the apiUrl entry of the
 * generic registry and the initEndpoint entry ("init" by default). Success forwards the tag and
 * the parsed response. Failure logs the status and body, then forwards only FAILURE.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InitRequest extends RetryableRequest<InitResponse> {

    public InitRequest(
            @NonNull AdRequestData requestData,
            @Nullable Class<InitResponse> responseClass,
            @Nullable LoadCallback<InitResponse> callback) {
        super(requestData, responseClass, callback);
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public @NonNull AdRequest<InitResponse> buildRequest() {
        // Only the scheme colon is prepended and the endpoint is appended directly, so apiUrl must
        // start with a double slash and end with its own trailing slash.
        return new AdRequest<>(
                HttpMethod.POST,
                "https:" + ServiceLocator.INSTANCE.getGenericRegistry().getString("apiUrl", SdkConstants.withBackend("//gateway.example/api/")) +
                        ServiceLocator.INSTANCE.getGenericRegistry().getString("initEndpoint", "init"),
                adContext.toBasicJson(),
                new ResponseListener<InitResponse>() {
                    @Override
                    public void onSuccess(@NonNull String tag, @NonNull String url,
                                          @Nullable InitResponse response) {
                        Logger2.log("On Success For Url: " + url + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                        if (callback != null) {
                            callback.onResult(OperationResult.SUCCESS, tag, response);
                        }
                    }

                    @Override
                    public void onFailure(String url, int statusCode, @NonNull String body) {
                        Logger2.log("onFailure For Url: " + url + "\tcode:" + statusCode + ",\n message: " + body, true);
                        if (callback != null) {
                            // Status code and body are only logged; the callback receives FAILURE
                            // with a null tag and a null response.
                            callback.onResult(OperationResult.FAILURE, null, null);
                        }
                    }
                }
        );
    }

    @Nullable
    @Override
    public Class<InitResponse> getResponseClass() {
        return InitResponse.class;
    }
}
