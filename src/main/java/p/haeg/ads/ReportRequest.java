/*
 * Sends a POST report built from the ad context and three flags, and passes the outcome to an
 * optional LoadCallback as SUCCESS or FAILURE. buildRequest joins the URL from registry strings
 * with fallback defaults, and an anonymous ResponseListener logs each outcome before forwarding
 * it. On an HTTP 413 failure, reportEntityTooLarge first queues a separate debug-category
 * RemoteConfigRequest, and only then is the caller's callback told of the failure.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReportRequest extends RetryableRequest<InitResponse> {

    /**
     * These three flags are passed only into the payload through adContext.toPayloadWithFlag when
     * buildRequest runs.
     */
    public final boolean verbose;
    public final boolean includeStats;
    public final boolean includeThumbnails;

    public ReportRequest(
            final boolean verbose,
            final boolean includeStats,
            final boolean includeThumbnails,
            @NonNull final AdRequestData adContext,
            @Nullable final Class<InitResponse> responseClass,
            @Nullable final LoadCallback<InitResponse> callback
    ) {
        // The context, response class and callback are kept by RetryableRequest; the callback is
        // the one the response listener below invokes.
        super(adContext, responseClass, callback);
        this.verbose = verbose;
        this.includeStats = includeStats;
        this.includeThumbnails = includeThumbnails;
    }

    @NonNull
    @Override
    public AdRequest<InitResponse> buildRequest() {
        ServiceLocator genericLocator = ServiceLocator.INSTANCE;
        String genericUrl = "https:" + genericLocator.getGenericRegistry().getString("apiUrl", SdkConstants.withBackend("//gateway.example/api/")) +
                genericLocator.getGenericRegistry().getString("reportEndpoint", "report");

        return new AdRequest<>(
                HttpMethod.POST,
                genericUrl,
                adContext.toPayloadWithFlag(verbose, includeStats, includeThumbnails),
                new ResponseListener<InitResponse>() {

                    @Override
                    public void onSuccess(@NonNull String classString, @NonNull String classNameUrl, @Nullable InitResponse response) {
                        // The response may be null, so it is logged as the text "null" rather than
                        // through toString.
                        Logger2.log("On Success For Url: " + classNameUrl + "\nresponse:" + (response != null ? response.toString() : "null"), true);
                        if (callback != null) {
                            callback.onResult(OperationResult.SUCCESS, classString, response);
                        }
                    }

                    @Override
                    public void onFailure(String url, int errorCode, @NonNull String errorMessage) {
                        Logger2.log("onFailure For Url: " + url + "\tcode:" + errorCode + ",\n message: " + errorMessage, true);

                        // A 413 triggers the debug report before the callback runs, so the report
                        // is queued whatever the caller does on failure.
                        if (errorCode == 413) {
                            reportEntityTooLarge();
                        }

                        if (callback != null) {
                            // A failure carries no class string and no response, only the FAILURE
                            // result.
                            callback.onResult(OperationResult.FAILURE, null, null);
                        }
                    }
                });
    }

    @Override
    public boolean isLoaded() {
        // Always reports not loaded.
        return false;
    }

    @Nullable
    @Override
    public Class<InitResponse> getResponseClass() {
        // Returns InitResponse.class regardless of the responseClass given to the constructor.
        return InitResponse.class;
    }

    /**
     * Builds a fresh debug-category context tagged and valued "entity_too_large", copies the
     * mediator, network and format details of the current context into it, and sends it without
     * waiting for a result.
     */
    public final void reportEntityTooLarge() {
        AdRequestData entityTooLargeContext = new AdRequestData("", null);
        entityTooLargeContext.setTag("entity_too_large");
        entityTooLargeContext.setData("entity_too_large");
        entityTooLargeContext.setEventType(ErrorCategory.DEBUG);
        entityTooLargeContext.setCustomCid(adContext.customCid);

        if (null != adContext) {
            entityTooLargeContext.setCustomCid(adContext.customCid);
            entityTooLargeContext.setMediator(adContext.getMediator());
            entityTooLargeContext.setAdNetwork(adContext.getAdNetwork());
            entityTooLargeContext.setAdFormat(adContext.getAdFormat());
            entityTooLargeContext.setPreviousAdFormat(adContext.getPreviousAdFormat());
            entityTooLargeContext.setAdFormatConfig(adContext.getAdFormatConfig());
        }

        // The outcome of the debug report is deliberately ignored.
        LoadCallback<InitResponse> remoteConfigCallback = (result, className, response) -> {
        };

        RemoteConfigRequest remoteConfigRequest = new RemoteConfigRequest(entityTooLargeContext, InitResponse.class, remoteConfigCallback);
        // Sent asynchronously so onFailure returns without waiting on the second request.
        AdRequestScheduler.getInstance().sendRequestAsync(remoteConfigRequest);
    }

}
