/*
 * Downloads the SDK JavaScript file with a GET request to a fixed address passed through
 * SdkConstants.withBackend, and reports success or failure to the optional LoadCallback.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SdkScriptRequest extends RetryableRequest<Object> {
    public SdkScriptRequest(@Nullable AdRequestData adRequestData,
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
                HttpMethod.GET, SdkConstants.withBackend("https://rumcdn.sdkvendor.example/sdk/v1/sdk.min.js"),
                new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(@NonNull String endPoint, @NonNull String url, @Nullable Object result) {
                        Logger2.log("On Success For Url: " + url + "\n" + "response:" + (result != null ? result.toString() : "null"), true);
                        // On success the callback gets SUCCESS with the endpoint and the raw
                        // result. Without a callback, the outcome is only logged.
                        if (callback != null) {
                            callback.onResult(OperationResult.SUCCESS, endPoint, result);
                        }

                    }

                    @Override
                    public void onFailure(String url, int code, @NonNull java.lang.String response) {
                        // On failure the callback receives FAILURE with a null endpoint and a null
                        // result. The code and the response body appear only in the log.
                        Logger2.log("onFailure For Url: " + url + "\t" + "code:" + code + ",\n message: " + response, true);
                        if (callback != null) {
                            callback.onResult(OperationResult.FAILURE, null, null);
                        }
                    }
                }
        );
    }
}
