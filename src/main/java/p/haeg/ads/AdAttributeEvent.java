/*
 * Sends the ad context's event JSON as a POST to a stats endpoint and passes the outcome to an
 * optional callback. buildRequest builds the URL from two registry strings, each with a default,
 * and its listener logs each reply before mapping it to OperationResult.SUCCESS or FAILURE.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdAttributeEvent extends RetryableRequest<InitResponse> {

    public AdAttributeEvent(@NonNull AdRequestData adRequestInfo, @Nullable Class<InitResponse> type, @Nullable LoadCallback<InitResponse> callback) {
        super(adRequestInfo, type, callback);
    }

    @NonNull
    @Override
    public AdRequest<InitResponse> buildRequest() {
        // Only "https:" is put in front of the apiUrl value, so that value must start with "//".
        // The endpoint is appended straight after it, so apiUrl needs its own trailing slash.
        return new AdRequest<>(HttpMethod.POST,
                "https:" +
                        ServiceLocator.INSTANCE.getGenericRegistry().getString("apiUrl", SdkConstants.withBackend("//gw.service.example/api/")) +
                        ServiceLocator.INSTANCE.getGenericRegistry().getString("statsEndpoint", "stats"),
                adContext.toEventJson(),
                new ResponseListener<InitResponse>() {
                    @Override
                    public void onSuccess(@NonNull String name, @NonNull String url, @Nullable InitResponse response) {
                        Logger2.log("On Success For Url: " + url + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                        // The callback is read once into a local, so the null check and the call
                        // see the same reference.
                        LoadCallback<InitResponse> loadCallback = callback;
                        if (loadCallback != null) {
                            loadCallback.onResult(OperationResult.SUCCESS, name, response);
                        }
                    }

                    @Override
                    public void onFailure(String url, int errorCode, @NonNull String error) {
                        Logger2.log("onFailure For Url: " + url + "\tcode:" + errorCode + ",\n message: " + error, true);
                        LoadCallback<InitResponse> loadCallback = callback;
                        if (loadCallback != null) {
                            // On failure the callback gets a null name and a null response; the
                            // url, code and message only reach the log.
                            loadCallback.onResult(OperationResult.FAILURE, null, null);
                        }
                    }
                });
    }

    @Nullable
    @Override
    public Class<InitResponse> getResponseClass() {
        return InitResponse.class;
    }

    @Override
    public boolean isLoaded() {
        // Always false, whatever replies have come in.
        return false;
    }
}
