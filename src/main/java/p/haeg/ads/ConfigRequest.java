/*
 * Fetches the SDK configuration with a GET request and reports the outcome to the optional
 * LoadCallback. The URL is built from registry values for the API base and the endpoint name, with
 * defaults when they are absent, and it ends in "/android".
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ConfigRequest extends RetryableRequest<Object> {
    public ConfigRequest(@NonNull AdRequestData adRequestData,
                         @Nullable Class<Object> responseObjectClass,
                         @Nullable LoadCallback<Object> callback) {
        super(adRequestData, responseObjectClass, callback);
    }

    @Override
    @Nullable
    public Class<Object> getResponseClass() {
        return null;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    @NonNull
    public AdRequest<Object> buildRequest() {
        return new AdRequest<>(
                HttpMethod.GET, "https:" + ServiceLocator.INSTANCE.getGenericRegistry().getString("apiUrl", SdkConstants.withBackend("//gw.sdkvendor.example/api/")) + ServiceLocator.INSTANCE.getGenericRegistry().getString("sdkConfigEndpoint", "sdk_config") + "/android",
                new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(@NonNull String endPoint, @NonNull String url, @Nullable Object result) {
                        Logger2.log("On Success For Url: " + url + "\n" + "response:" + (result != null ? result.toString() : "null"), true);
                        if (callback != null) {
                            // On success the callback gets SUCCESS with the endpoint and the raw
                            // result.
                            callback.onResult(OperationResult.SUCCESS, endPoint, result);
                        }

                    }

                    @Override
                    public void onFailure(String url, int code, @NonNull java.lang.String response) {
                        // On failure the callback receives FAILURE with a null endpoint and a null
                        // result. The status code and the response body go only to the log.
                        Logger2.log("onFailure For Url: " + url + "\t" + "code:" + code + ",\n message: " + response, true);
                        if (callback != null) {
                            callback.onResult(OperationResult.FAILURE, null, null);
                        }
                    }
                }
        );
    }
}
