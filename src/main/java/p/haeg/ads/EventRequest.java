package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EventRequest extends RetryableRequest<InitResponse> {

    public EventRequest(@NonNull AdRequestData request, @Nullable Class<InitResponse> responseClass, @Nullable LoadCallback<InitResponse> callback) {
        super(request, responseClass, callback);
    }

    @NonNull
    @Override
    public AdRequest<InitResponse> buildRequest() {
        // Registry values are read on each build, so a changed apiUrl or evEndpoint applies to the
        // next request.
        return new AdRequest<>(HttpMethod.POST, "https:" + ServiceLocator.INSTANCE.getGenericRegistry().getString("apiUrl", SdkConstants.withBackend("//gw.adsdk.example/api/")) + ServiceLocator.INSTANCE.getGenericRegistry().getString("evEndpoint", "event"), adContext.toEventPayload(), new ResponseListener<InitResponse>() {

            @Override
            public void onFailure(String requestUrl, int responseCode, @NonNull String message) {
                Logger2.log("onFailure For Url: " + requestUrl + "\tcode:" + responseCode + ",\n message: " + message, true);
                if (callback != null) {
                    callback.onResult(OperationResult.FAILURE, null, null);
                }
            }

            @Override
            public void onSuccess(@NonNull String responseString, @NonNull String requestUrl, @Nullable InitResponse response) {
                Logger2.log("On Success For Url: " + requestUrl + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                if (callback != null) {
                    callback.onResult(OperationResult.SUCCESS, responseString, response);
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
        // Always false, so this request is never reported as already loaded.
        return false;
    }
}
