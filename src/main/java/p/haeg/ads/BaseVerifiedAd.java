/*
 * Verifies an ad's creative against URL rules and reports the outcome as verified, not verified or
 * blocked. initialize calls the subclass's attachAdObject before anything reads the adInfo
 * provider, which the constructor leaves unset, and then starts a VerificationSession and an
 * AdTimeout. loadAdContent turns VAST XML into a set of text nodes, and verifyResources matches
 * each one against AdUrlMatcher rules. Meanwhile the AdContainerState tracker reports blocks
 * through webViewListener and the timeout fires videoListener. Both paths end in onAdBlocked plus
 * a blocked report.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.listeners.AHListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for all helpers that verify ads.
 */
public abstract class BaseVerifiedAd extends BaseAdController {
    /**
     * Receives block decisions from the container tracker; a collected WebView reaches blockAd as
     * null.
     */
    public final AdBlockListener webViewListener;
    public final TimeCallback videoListener;
    public final AdContainerState viewTracker;
    public AdEventReporter reporter;
    public AHListener listener;
    /**
     * Starts as UNKNOWN, is set to BLOCKED or VERIFIED by verifyResources, and is merged with the
     * tracker's state in getStateResult.
     */
    public AdStateResult state;
    public AdProvider adInfo;
    /**
     * Created only in initialize, so blockAd, onAdViewAttached and release need initialize to have
     * run first.
     */
    public AdTimeout videoTracker;
    public AdRequestInfo adHolder;
    public AdMediaSource resourceHolder;
    public AdUrlMatcher verificationRules;
    public VerificationSession verificationSession;
    public AdFormat adFormat;
    public AdCallback eventHandler;

    public BaseVerifiedAd(@NonNull AdEventReporter reporter, @Nullable AHListener listener, @Nullable AdCallback eventHandler, @NonNull AdRequestInfo adInfo, @NonNull Object adObject, AdFormat adFormat, @Nullable AdMediaSource resourceHolder) {
        super(adFormat);
        this.webViewListener = new AdBlockListener() {
            @Override
            public void onAdBlocked(@NonNull WeakReference<WebView> weakWebView, @NonNull AdBlockReason[] adBlockReasons) {
                blockAd(weakWebView.get(), adBlockReasons);
            }

            @Override
            public void onBlockCheckComplete() {
                if (getBlockController() != null) {
                    getBlockController().onCreativeTypeDetected(CreativeType.VIDEO);
                }
            }
        };
        this.videoListener = new TimeCallback() {
            @Override
            public void onTime(long videoTime) {
                // Calls the base onAdBlocked directly rather than blockAd, so the timeout that
                // fired is not cancelled again and the creative id is looked up with a null view.
                BaseVerifiedAd.super.onAdBlocked(new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
                verificationSession.reportTimeExceeded(videoTime);
                BaseVerifiedAd.this.reporter.reportBlocked(adHolder.getAdObject(), BaseVerifiedAd.this.adFormat, BaseVerifiedAd.this.adInfo.getAdSdk(), BaseVerifiedAd.this.adInfo.getCreativeIdFor(null), BaseVerifiedAd.this.adInfo.getAdUnitId(), BaseVerifiedAd.this.listener, BaseVerifiedAd.this.eventHandler, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
                viewTracker.stopTracking();
            }
        };
        this.reporter = reporter;
        this.listener = listener;
        this.eventHandler = eventHandler;
        // The constructor's adInfo argument is request info kept in adHolder; the adInfo field, an
        // AdProvider, is not set here.
        this.adHolder = adInfo;
        this.adFormat = adFormat;
        this.verificationRules = new AdUrlMatcher();
        this.viewTracker = new AdContainerState(webViewListener, adFormat, adInfo.getAdObject(), verificationRules, false);
        this.state = AdStateResult.UNKNOWN;
        this.resourceHolder = resourceHolder;
    }

    /**
     * Set up a new ad session.
     */
    public void initialize(Object adObject, @NonNull AdRequestInfo requestInfo, DataEnricher enricher) {
        // Order matters: attachAdObject runs first because initVerification and the AdTimeout both
        // read the adInfo provider.
        attachAdObject(adObject, requestInfo);
        initVerification(requestInfo.getAdUnitId(), enricher);
        videoTracker = new AdTimeout(videoListener, adInfo.getAdSdk(), adFormat, getActivityClassName());
    }

    /**
     * Process VAST XML and verify linked resources.
     */
    public void loadAdContent(@Nullable Object activity, @Nullable String fullXml) {
        try {
            // Without XML the ad is reported as not verified with the reason that it was validated
            // on display, and state stays as it was.
            if (fullXml == null) {
                reporter.reportNotVerified(adHolder.getAdObject(), adFormat, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, adInfo.getAdSdk(), eventHandler);
                return;
            }
            // The markup is stored under "ge_vast_content" for the session, and the same markup's
            // text nodes become the URLs to check.
            String surlString = XmlTextUtils.extractAdMarkup(fullXml);
            JSONObject data = new JSONObject();
            data.put("ge_vast_content", surlString);
            verificationSession.setVastContent(activity, data);
            Set<String> vastRedirects = XmlTextUtils.extractTextNodes(surlString);
            verifyResources(activity, data, vastRedirects);
        } catch (XmlPullParserException | IOException | JSONException e) {
            // content that cannot be parsed is left unverified
        }
    }

    /**
     * Check and verify the given creative data.
     */
    public final void verifyResources(Object activity, @NonNull JSONObject creativeData, @NonNull Set<String> creativeUrls) {
        try {
            Set<AdBlockReason> blockingReasons = new HashSet<>();
            Set<String> checked = new HashSet<>();
            // Each URL is handled once: a repeat is skipped before the switch, so it is neither
            // reported nor counted twice.
            for (String url : creativeUrls) {
                BlockMatch result = verificationRules.matchUrlOrEmpty(url);
                if (checked.contains(url)) continue; // already processed
                // BLOCK_AND_SEND reports the match flagged as blocking and keeps its reason;
                // REPORT_AND_SEND reports it unflagged; any other action is ignored.
                switch (result.resolveAction(false)) {
                    // BLOCK AND SEND LOG
                    case BLOCK_AND_SEND:
                        verificationSession.reportMatch(activity, creativeData, result, true, false);
                        blockingReasons.add(result.getBlockReason());
                        break;
                    // SEND LOG ONLY
                    case REPORT_AND_SEND:
                        verificationSession.reportMatch(activity, creativeData, result, false, false);
                        break;
                    default:
                        break;
                }
                checked.add(url);
            }
            // One blocking match is enough: for URLs a and b where only b hits a BLOCK_AND_SEND
            // rule, there is a single reason, state becomes BLOCKED and no verified report is
            // sent. Reasons sit in a set, so two matches with the same reason yield a one-element
            // array.
            if (!blockingReasons.isEmpty()) {
                state = AdStateResult.BLOCKED;
                adInfo.clear();
                viewTracker.stopTracking();
                blockAd(activity, blockingReasons.toArray(new AdBlockReason[blockingReasons.size()]));
                return;
            } else {
                // With no blocking reason the ad counts as verified even if some URLs were only
                // reported.
                state = AdStateResult.VERIFIED;
            }
            if (creativeData != null) {
                reporter.reportVerified(adHolder.getAdObject(), adFormat, adInfo.getAdSdk(), eventHandler);
            }
        } catch (JSONException ex) {
            // a failed check leaves the ad as it is
        }
    }

    /**
     * Mark ad as blocked and report it.
     */
    public final void blockAd(@NonNull Object activity, @NonNull AdBlockReason[] reasons) {
        onAdBlocked(reasons);
        videoTracker.cancelTimeout();
        // The creative id is resolved for the given activity or view, unlike the timeout path,
        // which passes null.
        reporter.reportBlocked(adHolder.getAdObject(), adFormat, adInfo.getAdSdk(), adInfo.getCreativeIdFor(activity), adInfo.getAdUnitId(), listener, eventHandler, reasons);
    }

    public abstract void attachAdObject(Object activity, AdRequestInfo response);

    public final void initVerification(@NonNull String adUnitId, DataEnricher enricher) {
        AdRequestData adData = createAdSession(adUnitId);
        // The session is flagged on whether an AdCallback was supplied, and is attached to the
        // tracker only after it has started.
        verificationSession = new VerificationSession<>(adData, adInfo, enricher, adFormat, getBlockController(), eventHandler != null);
        verificationSession.start(adUnitId, adInfo, adInfo.getAdConfig(), enricher);
        viewTracker.attach(adInfo, verificationSession);
    }

    @NonNull
    public final AdRequestData createAdSession(@NonNull String adUnitId) {
        AdRequestData adSession = new AdRequestData(adUnitId, adInfo.getAdSdk());
        adSession.setPreviousAdFormat(adFormat);
        // The session keeps the real format as its previous format while its own format is set to
        // NATIVE.
        adSession.setAdFormat(AdFormat.NATIVE);
        adSession.setPlacement(adInfo.getPlacementId());
        adSession.setMediator(adInfo.getMediationSdk());
        return adSession;
    }

    @Override
    public void onAdLoaded(@Nullable Object activity) {
        viewTracker.startTracking();
        // A non-Activity object attaches a null activity; the ad object is then rebound using the
        // provider's request info, or adHolder when the provider has none.
        adInfo.attachActivity(activity instanceof Activity ? (Activity) activity : null);
        attachAdObject(activity, adInfo.getAdRequestInfo() != null ? adInfo.getAdRequestInfo() : adHolder);
    }

    @Nullable
    public abstract String getActivityClassName();

    @Override
    public void onAdViewAttached(@Nullable Object object) {
        super.onAdViewAttached(object);
        // When the object is not an Activity, the current activity is fetched by reflection, and
        // both the provider and the timeout are told about it.
        Activity activity = object instanceof Activity ? (Activity) object : ReflectionUtils.getCurrentActivity();
        adInfo.attachActivity(activity);
        videoTracker.onActivityChanged(activity);
        attachAdObject(object, adInfo.getAdRequestInfo() != null ? adInfo.getAdRequestInfo() : adHolder);
    }


    @Override
    public AdSdk getAdSdk() {
        return adInfo.getAdSdk();
    }

    @Override
    public AdStateResult getStateResult() {
        // The reported state combines this class's own verification state with the tracker's
        // state.
        return AdStateResult.getMergedStateResult(state, viewTracker.getState());
    }


    /**
     * Release all resources.
     */
    @Override
    public void release() {
        // Teardown order is timeout, session, provider, tracker; afterwards the rules, listener
        // and callback are null and state is UNKNOWN.
        videoTracker.destroy();
        verificationSession.finish();
        adInfo.release();
        viewTracker.shutdown();
        verificationRules = null;
        listener = null;
        eventHandler = null;
        state = AdStateResult.UNKNOWN;
        // The media source is optional, so it is released only when one was supplied.
        if (resourceHolder != null) {
            resourceHolder.release();
            resourceHolder = null;
        }
        super.release();
    }

    @Override
    public void onStop() {

    }

    /**
     * Pause ad session.
     */
    public void pause() {
        // Pause and stop only forward to the session, so both need initialize to have created it.
        verificationSession.pause();
    }

    /**
     * Stop ad session.
     */
    public void stop() {
        verificationSession.stop();
    }

}
