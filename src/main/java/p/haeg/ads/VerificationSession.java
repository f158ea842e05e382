package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend side of one verified ad (VAST or native; also known as AdReporter): keeps the ad's
 * request data, sends the ad event once its content is known and one report per matched rule,
 * each after the enricher has run.
 */
public class VerificationSession<T> {

    /**
     * destroy() nulls adData, so every method that reads it returns early when it is null. start()
     * does not check it and would throw.
     */
    public AdRequestData adData;
    public AdProvider adProvider;
    @Nullable
    public DataEnricher enricher;
    public final AdFormat adFormat;
    @Nullable
    public AdEventListener eventListener;
    /** True when the app gave an AdCallback for this ad. */
    public final boolean hasCallback;
    /**
     * This class only writes paused: pause() sets it and a click clears it.
     */
    public boolean paused = false;
    /**
     * Set by stop(), finish() and destroy(), and cleared only by start(). While it is set,
     * onAdDataReady sends nothing; reportMatch does not check it.
     */
    public boolean stopped = false;

    public VerificationSession(@NonNull AdRequestData adData, @Nullable AdProvider adProvider, @Nullable DataEnricher enricher, @NonNull AdFormat adFormat, @Nullable AdEventListener eventListener, boolean hasCallback) {
        this.adData = adData;
        this.adProvider = adProvider;
        this.enricher = enricher;
        this.adFormat = adFormat;
        this.eventListener = eventListener;
        this.hasCallback = hasCallback;
    }

    /**
     * Rebinds the provider and enricher, either of which may be null, and clears stopped. This
     * lets a finished session be started again for a new ad unit.
     */
    public void start(@NonNull String adUnitId, @Nullable AdProvider adProvider, @Nullable AdListener2 adConfig, @Nullable DataEnricher enricher) {
        this.adProvider = adProvider;
        this.enricher = enricher;
        this.stopped = false;
        adData.setAdUnit(adUnitId);
        adData.setAdFormatConfig(adConfig);
    }

    /** The VAST content of the ad is known: it goes into the request data and the ad event is sent. */
    public void setVastContent(@Nullable Object ad, @NonNull JSONObject content) {
        onAdDataReady(ad, content);
    }

    /** The ad's JSON is known: it goes into the request data and the ad event is sent. */
    public void onAdDataReady(@Nullable Object ad, @Nullable JSONObject content) {
        // After stop or destroy the content is dropped and no init request goes out.
        if (stopped || adData == null) return;
        adData.setContent(content);
        // Without a provider, the custom creative id keeps whatever value it had before.
        if (adProvider != null) adData.setCustomCid(adProvider.getCreativeIdFor(ad));
        // The listener sees the request data before the init request is queued.
        if (eventListener != null) eventListener.onAdRequestData(adData);
        AdRequestScheduler.getInstance().sendRequestAsync(new InitRequest(adData, InitResponse.class, null));
    }

    /** Sends one report for a matched rule; blocked tells whether the match blocked the ad. */
    public void reportMatch(@Nullable Object ad, @Nullable JSONObject content, @NonNull BlockMatch match, boolean blocked, boolean silent) {
        if (adData == null) return;
        // Each match gets its own request object with the session's impression id. The format
        // fields and creative id are then set on it from the session data.
        AdRequestData report = new AdRequestData(adData, adData.getImpressionId());
        report.setContent(content);
        report.setAdFormat(adData.getAdFormat());
        report.setPreviousAdFormat(adData.getPreviousAdFormat());
        report.setAdFormatConfig(adData.getAdFormatConfig());
        report.setCustomCid(adData.getCid());
        report.applyResponse(match);
        // The enricher is read once, so a finish() that runs after the null check cannot null it
        // between the check and the call.
        DataEnricher dataEnricher = enricher;
        if (dataEnricher != null) {
            // The report goes out only when the enricher calls back. If it never calls back,
            // nothing is sent for this match.
            dataEnricher.enrich(report, enriched -> send(enriched, blocked, silent));
        } else {
            send(report, blocked, silent);
        }
    }

    public final void send(@NonNull AdRequestData report, boolean blocked, boolean silent) {
        // The ad's content (JSON or VAST) goes with the report, not a page's tag and html.
        AdRequestScheduler.getInstance().sendRequestAsync(new ReportRequest(blocked, silent, false, report, InitResponse.class, null));
    }

    /** The ad stayed on screen past its time limit (ms) and was force closed. */
    public void reportTimeExceeded(long duration) {
        if (adData == null) return;
        ErrorLogger.log(ErrorCategory.FORCE_CLOSE_AD, "force close ad",
                "AdNetwork: " + adData.getAdNetwork() + ", AdFormat: " + adData.getPreviousAdFormat() + ", CreativeId: " + adData.getCid() + ", MaxDuration: " + duration, adData);
    }

    /** A click sends nothing by itself; the ad stays under verification. */
    public void onAdClicked() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Drops the listener, enricher and provider but keeps adData. reportMatch and
     * reportTimeExceeded still work afterwards; onAdDataReady does not, since stopped is set.
     */
    public void finish() {
        stopped = true;
        eventListener = null;
        enricher = null;
        adProvider = null;
    }

    public void release() {
        finish();
    }

    /**
     * After this, every method that reads adData returns early, and start() would throw.
     */
    public void destroy() {
        finish();
        adData = null;
    }
}
