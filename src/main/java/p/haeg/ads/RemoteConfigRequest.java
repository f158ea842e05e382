/*
 * Sends a POST carrying adContext's event payload to an endpoint built from the generic registry
 * and reports the InitResponse result to the optional callback. isLoaded always returns false, and
 * the response class is always InitResponse.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RemoteConfigRequest extends RetryableRequest<InitResponse> {

    public RemoteConfigRequest(@NonNull AdRequestData requestData,
                               @Nullable Class<InitResponse> responseClass,
                               @Nullable LoadCallback<InitResponse> callback) {
        super(requestData, responseClass, callback);
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    @NonNull
    public AdRequest<InitResponse> buildRequest() {
        // The URL is "https:" plus the "apiUrl" value (default from SdkConstants.withBackend) plus
        // the "dbgEndpoint" value (default "debug"), so apiUrl is expected to begin with "//".
        return new AdRequest<>(HttpMethod.POST,
                "https:" + ServiceLocator.INSTANCE.getGenericRegistry().getString("apiUrl", SdkConstants.withBackend("//api.sdkbackend.example/api/")) +
                ServiceLocator.INSTANCE.getGenericRegistry().getString("dbgEndpoint", "debug"),
                adContext.toEventPayload(), new ResponseListener<InitResponse>() {
            @Override
            public void onSuccess(@NonNull String tag, @NonNull String url, @Nullable InitResponse response) {
                Logger2.log("On Success For Url: " + url + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                if (callback != null) {
                    callback.onResult(OperationResult.SUCCESS, tag, response);
                }
            }

            @Override
            public void onFailure(String url, int response, @NonNull String error) {
                Logger2.log("onFailure For Url: " + url + "\tcode:" + response + ",\n message: " + error, true);
                // On failure the callback gets FAILURE with a null tag and response; on success it
                // gets the tag and the possibly null response.
                if (callback != null) {
                    callback.onResult(OperationResult.FAILURE, null, null);
                }
            }
        });
    }

    @Override
    @Nullable
    public Class<InitResponse> getResponseClass() {
        return InitResponse.class;
    }


}
