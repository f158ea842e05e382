/*
 * Checks one ad object against block rules and reports the outcome. getAdResult drives the flow:
 * buildRequestJson prepares the ad, lets adWrapper process it, and builds the JSON payload and a
 * fresh VerificationSession. checkAdAndBlock then matches rules against both the ad's own JSON and
 * the deduplicated payload, reports each match to that session, and reports the ad as blocked or
 * verified through sdkHelper. The constructor does not set adWrapper or jsonMapper, so both must
 * be assigned before getAdResult runs.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdWrapperBase<T> implements AdAdapter2 {
    public final AdFormat adFormat;
    public final AdEventReporter sdkHelper;
    public final AdEventListener formatHelper;
    public AdUrlMatcher reasonFilter;
    public AHListener listener;
    public AdStateResult adState;
    public DataEnricher config;
    public AdJsonBuilder jsonMapper;
    public VerificationSession<T> reporter;
    public AdProvider adWrapper;
    public AdCallback blockHandler;
    public String adUnitId;
    public T adObject;

    public AdWrapperBase(final @NonNull T adObject,
                         final AdFormat adFormat,
                         final @NonNull AdEventReporter sdkHelper,
                         final @Nullable AHListener listener,
                         final @Nullable DataEnricher config) {
        this.adFormat = adFormat;
        this.adObject = adObject;
        this.sdkHelper = sdkHelper;
        this.listener = listener;
        this.reasonFilter = new AdUrlMatcher();
        this.adState = AdStateResult.UNKNOWN;
        this.config = config;
        this.formatHelper = AdEventListener.Companion.fromAdFormat(adFormat);
    }

    @Override
    public void setAdObject(@Nullable Object adObject) {
    }

    @Override
    public void release() {
        // The session is released and adWrapper cleared before the references are dropped. Because
        // getAdResult ends here, an instance checks one ad, and reasonFilter is null afterwards.
        if (reporter != null) {
            reporter.release();
        }
        if (adWrapper != null) {
            adWrapper.clear();
        }
        adObject = null;
        reasonFilter = null;
        listener = null;
        if (blockHandler != null) {
            blockHandler.release();
            blockHandler = null;
        }
        adState = AdStateResult.UNKNOWN;
        config = null;
    }

    @Override
    public AdStateResult getStateResult() {
        return adState;
    }

    @Override
    public AdResult getAdResult() {
        adState = AdStateResult.UNKNOWN;
        // The result defaults to VERIFIED. Any exception thrown while building the payload or
        // matching rules is swallowed, and the caller receives that default. release runs either
        // way.
        AdResult result = new AdResult(AdStateResult.VERIFIED);

        try {
            JSONObject requestJson = buildRequestJson();
            result = checkAdAndBlock(requestJson);
        } catch (Exception ignored) {
        }

        release();
        return result;
    }

    @Override
    public void destroy() {
        // reporter exists only after buildRequestJson has run.
        reporter.destroy();
    }

    @Override
    public void onAdClicked2() {
        adWrapper.onShow();
        reporter.onAdClicked();
    }

    public abstract void prepareAd(@NonNull T adObject);

    public abstract AdRequestData createAdRecord(@NonNull T adObject,
                                                 @Nullable JSONObject json);

    @NonNull
    public JSONObject buildRequestJson() {
        // The steps run in order: the subclass prepares the ad, adWrapper processes it, and only
        // then is the payload built from the ad and adWrapper's adapter listener.
        prepareAd(adObject);
        adWrapper.onAdLoaded(adObject);

        JSONObject json = jsonMapper.buildJsonPayload(adObject, adWrapper.getAdapterListener());

        AdRequestData report = createReport(adObject, json);
        // Each call replaces reporter with a new session; the last argument tells the session
        // whether a block handler is present.
        reporter = new VerificationSession<>(
                report,
                adWrapper,
                config,
                adFormat,
                formatHelper,
                blockHandler != null);
        reporter.onAdDataReady(adObject, json);

        return json;
    }

    public final AdResult checkAdAndBlock(final JSONObject payload) throws JSONException {
        AdResult result = new AdResult(AdStateResult.VERIFIED);
        JSONObject adJson = jsonMapper.toJson(adObject);

        // Matches from the ad's JSON and from the payload are merged into one set before any of
        // them is acted on.
        Set<BlockMatch> blockHits = reasonFilter.matchAll(adJson);
        blockHits.addAll(collectReasons(adObject, payload));

        if (blockHits.isEmpty()) {
            // No block reasons found
            adState = result.getAdStateResult();
            sdkHelper.reportVerified(
                    adObject,
                    AdFormat.NATIVE,
                    adWrapper.getNonNullAdSdk(),
                    blockHandler
                    );
        } else {
            // Evaluate each match
            Set<AdBlockReason> codes = new HashSet<>();
            // Every match can raise the result state and adds its reason, whatever its action; the
            // action decides only what gets reported. For example, one REPORT_AND_SEND match plus
            // one with another action leave codes empty, so the ad is reported as verified while
            // the returned result still carries both reasons.
            for (BlockMatch blockMatch : blockHits) {
                result.changeAdStateIfNeeded(blockMatch.getStateResult());
                result.addReason(blockMatch.getBlockReason());

                // BLOCK_AND_SEND records the reason code and reports the match with the first flag
                // set to true, REPORT_AND_SEND reports it with false, and other actions send
                // nothing.
                switch (blockMatch.resolveAction(false)) {
                    case BLOCK_AND_SEND:
                        codes.add(blockMatch.getBlockReason());
                        reporter.reportMatch(
                                adObject, payload, blockMatch,
                                true, false);
                        break;
                    case REPORT_AND_SEND:
                        reporter.reportMatch(
                                adObject, payload, blockMatch,
                                false, false);
                        break;
                    default:
                        break;
                }
            }

            // The ad is reported as blocked only when at least one BLOCK_AND_SEND match was found;
            // the codes set holds each reason once.
            if (!codes.isEmpty()) {
                sdkHelper.reportBlocked(
                        adObject,
                        adFormat,
                        adWrapper.getNonNullAdSdk(),
                        adWrapper.serializeData(adObject),
                        adWrapper.getAdUnitId(),
                        listener,
                        null,
                        codes.toArray(new AdBlockReason[codes.size()]));
            } else {
                sdkHelper.reportVerified(
                        adObject,
                        AdFormat.NATIVE,
                        adWrapper.getNonNullAdSdk(),
                        blockHandler
                );
            }

            adState = result.getAdStateResult();
        }

        return result;
    }

    @NonNull
    public final Set<BlockMatch> collectReasons(@NonNull T ad,
                                                @Nullable JSONObject payload) {
        // A null payload, or one that JsonUtils.deduplicate rejects with a JSONException, yields
        // an empty set, leaving only the matches from the ad's own JSON.
        if (payload == null) return new HashSet<>();

        try {
            return reasonFilter.matchAll(JsonUtils.deduplicate(payload));
        } catch (JSONException ignored) {
            return new HashSet<>();
        }
    }

    public final AdRequestData createReport(@NonNull T ad,
                                            @Nullable JSONObject pload) {
        AdRequestData report = createAdRecord(ad, pload);

        // The report is filed as NATIVE, with this wrapper's format kept as the previous format.
        // adWrapper's ad unit id fills both the ad unit and the bidding id.
        report.setAdFormat(AdFormat.NATIVE);
        report.setPreviousAdFormat(adFormat);
        report.setAdUnit(adWrapper.getAdUnitId());
        report.setBiddingId(adWrapper.getAdUnitId());

        return report;
    }
}
