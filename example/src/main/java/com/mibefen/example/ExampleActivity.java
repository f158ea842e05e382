/*
 * Shows an app's use of MibeFen: onCreate starts initialization, then polls isInitialized every
 * 100 ms (at most 200 times) before adding its ads. The ads are an AdMob banner with a
 * blocked-domain creative, a MAX interstitial shown after 500 ms, an IronSource rewarded video
 * shown after 1000 ms, and a native ad checked synchronously. The interstitial and rewarded
 * registrations return an SDK proxy listener, which is installed on the ad in place of the app's
 * listener. 8 seconds after the ads are added, printStates prints the states and sets finished,
 * which the launcher's loop waits for.
 */
package com.mibefen.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.InitializationFailureReason;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener;
import com.mibefen.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;

import java.util.Arrays;

/**
 * How an app uses MibeFen: it initializes the SDK, adds its ads (here from the stand-in ad
 * networks, with creatives it makes up) and reads the verdicts. Everything it sees is printed.
 */
public class ExampleActivity extends Activity {

    /** The partner key: 36 characters. */
    static final String KEY = "0123456789abcdef0123456789abcdef0123";
    /** A script on a domain the backend stand-in's block list blocks, and one on a domain it does not name. */
    static final String BLOCKED_URL = "https://ad-blocked.example/pixel.js";
    static final String CLEAN_URL = "https://cdn.clean-ads.test/creative.js";

    /**
     * Every delayed step is posted here, so under the launcher it runs only as the main looper is
     * advanced.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Kept as fields so that printStates can query their states later.
     */
    private MaxInterstitialAd interstitial;
    private IronsourceRewardedAd rewarded;
    /** Set when the example has printed the ads' states. */
    public volatile boolean finished;

    /**
     * The prefix tells these lines apart from the launcher's "[launcher]" output.
     */
    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Double quotes matter here: the launcher's web engine only extracts src="..." values.
     */
    static String creative(String scriptUrl) {
        return "<html><body><script src=\"" + scriptUrl + "\"></script></body></html>";
    }

    /** The AHListener of one ad: prints what the SDK reports. */
    static AHListener ahListener(String name) {
        // ad must not be null, since getClass() is called on it. A null reasons array prints as
        // "null".
        return (ad, adUnitId, format, reasons) -> print(name + " AHListener.onAdBlocked(ad=" + ad.getClass().getSimpleName()
                + ", adUnitId=" + adUnitId + ", format=" + format + ", reasons=" + Arrays.toString(reasons) + ")");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MibeFen.initialize(getApplicationContext(), KEY, new OnMibeFenInitializationCompleteListener() {
            @Override
            public void onSuccess() {
                print("initialize: listener onSuccess()");
            }

            @Override
            public void onFailure(InitializationFailureReason reason) {
                print("initialize: listener onFailure(" + reason + ")");
            }
        });
        // Printed right after initialize returns, before the background work is known to be done.
        print("initialize returned; isInitialized() = " + MibeFen.isInitialized());
        // 200 tries × 100 ms gives up to about 20 seconds.
        awaitInitialization(200);
    }

    /** The SDK initializes in the background; checks every 100 ms, then adds the ads. */
    private void awaitInitialization(int triesLeft) {
        // Polling ends on success or when the tries run out. In both cases addAds runs, so the ads
        // are added even if initialization never reported.
        if (!MibeFen.isInitialized() && triesLeft > 0) {
            main.postDelayed(() -> awaitInitialization(triesLeft - 1), 100);
            return;
        }
        print("background initialization reported; isInitialized() = " + MibeFen.isInitialized());
        addAds();
        // The 8 s wait leaves room for the interstitial at 500 ms and the rewarded video at 1000
        // ms to show and get verdicts.
        main.postDelayed(this::printStates, 8000);
    }

    private void addAds() {
        // AdMob banner whose creative loads a blocked domain.
        AdView banner = new AdView(this);
        banner.setAdUnitId("admob-banner");
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                print("banner app AdListener.onAdLoaded()");
            }
        });
        // The banner is registered with the SDK before it is put on screen and before loadAd runs
        // below.
        MibeFen.addBannerView(AdSdk.ADMOB, banner, ahListener("banner"));
        print("addBannerView(ADMOB) returned (void)");
        setContentView(banner);
        String admob = "com.google.ads.mediation.admob.AdMobAdapter";
        // The ResponseInfo names the AdMob adapter class both as the mediation adapter and in its
        // one adapter entry.
        banner.loadAd(creative(BLOCKED_URL), new ResponseInfo(admob, Arrays.asList(new AdapterResponseInfo(admob, null))));

        // MAX interstitial with a clean creative: the app's listener goes in, the SDK's proxy comes back.
        interstitial = new MaxInterstitialAd("max-interstitial", this);
        MaxAdListener proxy = MibeFen.addInterstitial(AdSdk.MAX, interstitial, new MaxAdListener() {
            public void onAdLoaded(MaxAd ad) { print("interstitial app MaxAdListener.onAdLoaded()"); }
            public void onAdDisplayed(MaxAd ad) { print("interstitial app MaxAdListener.onAdDisplayed()"); }
            public void onAdHidden(MaxAd ad) { print("interstitial app MaxAdListener.onAdHidden()"); }
            public void onAdClicked(MaxAd ad) { print("interstitial app MaxAdListener.onAdClicked()"); }
            public void onAdLoadFailed(String adUnitId, MaxError error) { print("interstitial app MaxAdListener.onAdLoadFailed()"); }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { print("interstitial app MaxAdListener.onAdDisplayFailed()"); }
        }, ahListener("interstitial"));
        // A null return is printed as such; the next line would then set a null listener.
        print("addInterstitial(MAX) returned " + (proxy == null ? "null" : "the SDK's MaxAdListener (" + proxy.getClass().getName() + ")"));
        // Only the proxy is installed; the app's listener is reached through what addInterstitial
        // was given.
        interstitial.setListener(proxy);
        interstitial.loadAd("AppLovin", "AppLovinMediationAdapter", "creative-1", creative(CLEAN_URL));
        // Shown 500 ms after the load was started.
        main.postDelayed(() -> interstitial.showAd(), 500);

        // IronSource rewarded video.
        rewarded = new IronsourceRewardedAd("DefaultPlacement");
        // Same pattern as the interstitial: the app's listener goes in and the proxy comes back.
        RewardedVideoListener rewardedProxy = MibeFen.addRewardedAd(AdSdk.IRONSOURCE, rewarded, new RewardedVideoListener() {
            public void onRewardedVideoAdOpened() { print("rewarded app RewardedVideoListener.onRewardedVideoAdOpened()"); }
            public void onRewardedVideoAdClosed() { print("rewarded app RewardedVideoListener.onRewardedVideoAdClosed()"); }
            public void onRewardedVideoAvailabilityChanged(boolean available) { }
            public void onRewardedVideoAdStarted() { }
            public void onRewardedVideoAdEnded() { }
            public void onRewardedVideoAdRewarded(Placement placement) { print("rewarded app RewardedVideoListener.onRewardedVideoAdRewarded()"); }
            public void onRewardedVideoAdShowFailed(IronSourceError error) { }
            public void onRewardedVideoAdClicked(Placement placement) { }
        }, ahListener("rewarded"));
        print("addRewardedAd(IRONSOURCE) returned " + (rewardedProxy == null ? "null" : "the SDK's RewardedVideoListener (" + rewardedProxy.getClass().getName() + ")"));
        // IronSource takes its listener statically, not per ad.
        IronSource.setRewardedVideoListener(rewardedProxy);
        // placementName matches the placement the IronsourceRewardedAd was created with.
        String response = "{\"placementName\":\"DefaultPlacement\",\"adMarkup\":\"%7B%7D\"}";
        // Shown 1000 ms after adding, half a second after the interstitial.
        main.postDelayed(() -> IronSource.showRewardedVideo(this, creative(CLEAN_URL), response, "ironSource"), 1000);

        // One AdMob native ad whose icon is on the blocked domain.
        try {
            // The constructor parses the JSON, so malformed JSON ends in the catch below and no
            // verdict is printed.
            NativeAd nativeAd = new NativeAd("{\"headline\":\"Example\",\"icon\":\"" + BLOCKED_URL + "\"}", null, null);
            // Unlike the other formats, the verdict comes back here synchronously as an AdResult.
            AdResult result = MibeFen.shouldBlockNativeAd(AdSdk.ADMOB, nativeAd, "admob-native");
            print("shouldBlockNativeAd(ADMOB) returned " + result.getAdStateResult() + ", reasons " + Arrays.toString(result.getReasons()));
        } catch (org.json.JSONException e) {
            print("native ad: " + e);
        }
    }

    private void printStates() {
        print("state: banner (AdMob): MibeFen has no state getter for banners; its verdict is the AHListener call above");
        print("state: interstitial (MAX) = " + MibeFen.getInterstitialState(interstitial));
        print("state: rewarded (IronSource) = " + MibeFen.getRewardedState(rewarded));
        // Set last, so the launcher's loop ends only after the states are printed.
        finished = true;
    }
}
