/*
 * Turns a raw ad object from one of many ad network SDKs, together with its placement type, into a
 * common AdAdapter2 wrapper. The single static method first rejects a missing placement type. It
 * then switches on the type, casts the ad object and the optional network listener to the classes
 * that network uses, and passes them with the shared event reporter and AHListener into a
 * network-specific wrapper constructor. Every direct cast throws ClassCastException when the
 * runtime class does not match the placement type. A null result means no wrapper was built for
 * that combination.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;
import com.mibefen.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.mibefen.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.mibefen.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.mibefen.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.mibefen.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;
import com.mibefen.sdk.engine.mediators.ironsource.interstitial.IronsourceInterstitialAd;
import com.mibefen.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.mibefen.sdk.engine.mediators.unity.interstitial.UnityInterstitialAd;
import com.mibefen.sdk.engine.mediators.unity.rewarded.UnityRewardedAd;
import com.mibefen.sdk.engine.mediators.vungle.banner.VungleNativeAdWrapper;
import com.mibefen.sdk.engine.mediators.vungle.interstitial.VungleInterstitialAd;
import com.mibefen.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.unity3d.services.banners.BannerView;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;

public class AdWrapperFactory {

    /**
     * Every non-null result is a freshly constructed wrapper, and nothing is cached between calls.
     * The secondaryListener is read only in the cases that cast it. Casting a null reference
     * succeeds, so this method itself lets it stay null. adUnit is used only by the four AdMob and
     * GAM native cases. The result is null for an unmatched Mintegral or AdMob interstitial object
     * and for any constant without a case.
     */
    @Nullable
    public static AdAdapter2 createAd(@Nullable AdPlacementType placementType,
                                      @NonNull AdEventReporter reporter,
                                      @NonNull Object adObject,
                                      @Nullable Object secondaryListener,
                                      @Nullable AHListener listener, @Nullable String adUnit) throws AdConfigHolder {
            // A switch on an enum dereferences it, so a null type would throw NullPointerException
            // at the switch. Checking first turns that into the declared AdConfigHolder exception
            // with a readable message.
            if (placementType == null) {
                throw new AdConfigHolder("Couldn't find correct Ad Format Per SDK Network");
            }
            switch (placementType) {
                // The AppDeal, Meson and XMediator cases hand over the ad object uncast with only
                // the reporter. The listener, secondaryListener and adUnit arguments are ignored
                // for them.
                case APPDEAL_BANNER:
                    return new BannerAdAdapter2(adObject, reporter);
                case APPDEAL_INTERSTITIAL:
                    return new InterstitialAdAdapter2(adObject, reporter);
                case APPDEAL_REWARDED:
                    return new RewardedAdAdapter(adObject, reporter);
                case ADCOLONY_INTERSTITIAL:
                    // AdColony constructors take the network listener before the ad object. The
                    // argument order varies from one wrapper constructor to the next, so each call
                    // must keep the order written here.
                    return new AdColonyInterstitialAd2(reporter, listener, (AdColonyInterstitialListener) secondaryListener, (AdColonyInterstitialWrapper) adObject);
                case ADCOLONY_REWARDED:
                    // Rewarded AdColony ads reuse the interstitial wrapper class. The only
                    // difference from the case above is the extra REWARDED format argument.
                    return new AdColonyInterstitialAd2(reporter, listener, (AdColonyInterstitialListener) secondaryListener, (AdColonyInterstitialWrapper) adObject, com.mibefen.sdk.engine.adformat.AdFormat.REWARDED);
                case ADCOLONY_BANNER:
                    return new AdColonyBannerAd(reporter, listener, (AdColonyAdViewListener) secondaryListener, (AdColonyBannerWrapper) adObject);
                case MESON_BANNER:
                    return new MesonBannerAd2(adObject, reporter);
                case MESON_INTERSTITIAL:
                    return new MesonInterstitialAdapter(adObject, reporter);
                case MESON_REWARDED:
                    return new RewardedAdWrapper5(adObject, reporter);
                case XMEDIATOR_BANNER:
                    return new XMediatorBannerAd(adObject, reporter);
                case XMEDIATOR_INTERSTITIAL:
                    return  new InterstitialMediationBridge(adObject, reporter);
                case XMEDIATOR_REWARDED:
                    return new RewardedMediationBridge(adObject, reporter);
                case UNITY_BANNER:
                    // The Unity cases take no secondary listener, so any value supplied in
                    // secondaryListener is not used.
                    return new UnityBannerAdapter(reporter, listener, (BannerView) adObject);
                case UNITY_INTERSTITIAL:
                    return new UnityInterstitial(reporter, listener, (UnityInterstitialAd) adObject);
                case UNITY_REWARDED_AD:
                    return new UnityRewardedAdWrapper(reporter, listener, (UnityRewardedAd) adObject);
                case FYBER_BANNER:
                    // Fyber constructors receive the ad object before the network listener, the
                    // reverse of the AdColony order.
                    return new FyberBannerAd2(reporter, listener, (FyberBannerWrapper) adObject, (BannerListener) secondaryListener);
                case FYBER_INTERSTITIAL:
                    return new FyberInterstitialHandler(reporter, listener, (FyberInterstitialAd) adObject, (InterstitialListener) secondaryListener);
                case FYBER_REWARDED_AD:
                    return new RewardedAdWrapper3(reporter, listener, (FyberRewardedAd) adObject, (RewardedListener) secondaryListener);
                case FACEBOOK_BANNER:
                    // The Facebook AdView, InterstitialAd and NativeAd classes are written fully
                    // qualified because Google classes with the same simple names are imported.
                    return new FacebookBannerWrapper(reporter, listener, (AdListener) secondaryListener, (com.facebook.ads.AdView) adObject);
                case FACEBOOK_INTERSTITIAL:
                    return new FacebookInterstitialWrapper(reporter, listener, (InterstitialAdExtendedListener) secondaryListener, (com.facebook.ads.InterstitialAd) adObject);
                case FACEBOOK_NATIVEAD:
                    // These native and native-banner wrappers take the ad object as the first
                    // argument and receive no secondary listener.
                    return new FacebookNativeAdWrapper((com.facebook.ads.NativeAd) adObject, reporter, listener);
                case FACEBOOK_NATIVE_BANNER_AD:
                    return new NativeBannerAdWrapper((NativeBannerAd) adObject, reporter, listener);
                case FACEBOOK_REWARDED_AD:
                    return new RewardedAdWrapper6(reporter, listener, (RewardedVideoAd) adObject, (S2SRewardedVideoAdListener) secondaryListener);
                case INMOBI_BANNER:
                    return new InMobiBannerWrapper(reporter, listener, (InMobiBanner) adObject);
                case INMOBI_INTERSTITIAL:
                    return new InMobiInterstitialAd(reporter, listener, (InMobiInterstitial) adObject);
                case INMOBI_REWARDED:
                    // Rewarded InMobi ads arrive as an InMobiInterstitial object, the same class
                    // as the interstitial case, but go to a separate wrapper.
                    return new InMobiRewardedAd(reporter, listener, (InMobiInterstitial) adObject);
                case INMOBI_NATIVE:
                    return new NativeAdWrapper((InMobiNative) adObject, reporter, listener);
                case IRONSOURCE_BANNER:
                    return new IronSourceBannerAd(reporter, listener, (IronSourceBannerLayout) adObject);
                case IRONSOURCE_INTERSTITIAL:
                    // The IronSource interstitial listener is fully qualified because the imported
                    // Fyber InterstitialListener already holds that simple name.
                    return new IronSourceInterstitialAd(reporter, listener, (com.ironsource.mediationsdk.sdk.InterstitialListener) secondaryListener, (IronsourceInterstitialAd) adObject);
                case IRONSOURCE_REWARDED:
                    return new IronSourceRewardedAdapter2(reporter, listener, (RewardedVideoListener) secondaryListener, (IronsourceRewardedAd) adObject);
                case MINTEGRAL_INTERSTITIAL:
                    // Mintegral has two interstitial handler classes, and the runtime class picks
                    // the wrapper. The video handler is tested first. Any other object yields null
                    // rather than a ClassCastException.
                    if (adObject instanceof MBInterstitialVideoHandler) {
                        return new MintegralInterstitialVideoAd((MBInterstitialVideoHandler) adObject, reporter, listener);
                    }
                    if (adObject instanceof MBInterstitialHandler) {
                        return new MintegralInterstitialAd((MBInterstitialHandler) adObject, reporter, listener);
                    }
                    return null;
                case MINTEGRAL_REWARDED:
                    // The remaining Mintegral formats cast directly, so an object of the wrong
                    // class throws instead of returning null.
                    return new MintegralRewardedWrapper((MBRewardVideoHandler) adObject, reporter, listener);
                case MINTEGRAL_BANNER:
                    return new MintegralBannerAd2((MBBannerView) adObject, reporter, listener);
                case MINTEGRAL_NATIVEAD:
                    return new MintegralNativeAdapter((CampaignEx) adObject, reporter, listener);
                case VUNGLE_INTERSTITIAL:
                    // Vungle constructors differ in order: the rewarded one takes the callback
                    // before the ad object, while the others take it after.
                    return new VungleInterstitialWrapper(reporter, listener, (VungleInterstitialAd) adObject, (PlayAdCallback) secondaryListener);
                case VUNGLE_REWARDED_AD:
                    return new VungleRewardedWrapper(reporter, listener, (PlayAdCallback) secondaryListener, (VungleRewardedAd) adObject);
                case VUNGLE_BANNER:
                    return new VungleBannerAd(reporter, listener, (VungleBanner) adObject, (PlayAdCallback) secondaryListener);
                case VUNGLE_NATIVE_BANNER:
                    // The native banner case expects the engine package's VungleNativeAdWrapper
                    // rather than a class from the Vungle SDK.
                    return new VungleBannerWrapper(reporter, listener, (VungleNativeAdWrapper) adObject, (PlayAdCallback) secondaryListener);
                case MAX_BANNER:
                    return new AppLovinBannerAd(reporter, listener, (MaxAdView) adObject);
                case MAX_INTERSTITIAL:
                    return new MaxInterstitialWrapper(reporter, listener, (MaxInterstitialAd) adObject, (MaxAdListener) secondaryListener);
                case MAX_NATIVE_AD:
                    // MAX native ads are wrapped from the loaded MaxAd itself, with no network
                    // listener.
                    return new MaxNativeAdChecker((MaxAd) adObject, reporter, listener);
                case MAX_REWARDED_AD:
                    return new RewardedAdWrapper(reporter, listener, (MaxRewardedAd) adObject, (MaxRewardedAdListener) secondaryListener);
                case ADMOB_INTERSTITIAL:
                    // Both AdMob interstitial variants cast the listener to
                    // InterstitialAdLoadCallback. The engine's AHAdMobInterstitialAd is tried
                    // before the SDK InterstitialAd, and an object of neither class gives null.
                    if (adObject instanceof AHAdMobInterstitialAd) {
                        return new AdMobInterstitialWrapper(reporter, listener, (AHAdMobInterstitialAd) adObject, (InterstitialAdLoadCallback) secondaryListener);
                    }
                    if (adObject instanceof InterstitialAd) {
                        return new InterstitialAdWrapper2(reporter, listener, (InterstitialAd) adObject, (InterstitialAdLoadCallback) secondaryListener);
                    }
                    return null;
                case ADMOB_REWARDED_INTERSTITIAL_AD:
                    return new AdMobRewardedInterstitialWrapper(reporter, listener, (AHAdmobRewardedInterstitialAd) adObject, (RewardedInterstitialAdLoadCallback) secondaryListener);
                case GAM_REWARDED_INTERSTITIAL_AD:
                    // GAM rewarded interstitials use the same load-callback type as AdMob but the
                    // engine's GAM ad class.
                    return new GamRewardedInterstitialWrapper(reporter, listener, (AHGAMRewardedInterstitialAd) adObject, (RewardedInterstitialAdLoadCallback) secondaryListener);
                case ADMOB_BANNER:
                    return new AdMobBannerAdapter(reporter, listener, (AdView) adObject);
                case ADMOB_REWARDED_AD:
                    // The null check passes a null ad object to the constructor as null, and the
                    // GAM rewarded case below does the same. A non-null object of another class
                    // still throws ClassCastException.
                    return new AdMobRewardedAdWrapper(reporter, listener, adObject != null ? (AHAdMobRewardedAd) adObject : null, (RewardedAdLoadCallback) secondaryListener);
                case ADMOB_NATIVEAD:
                    // Native cases also pass the SDK identity, a reflection-ids object built from
                    // the matching JSON object type, and the adUnit string. AdMob and GAM share
                    // these wrapper classes and differ only in the first two of those arguments,
                    // so GAM_NATIVEAD below mirrors this case.
                    return new GamNativeAdapter(AdSdk.ADMOB, (NativeAd) adObject, new AdmobGamNativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_JSON), reporter, listener, adUnit);
                case ADMOB_NATIVE_CUSTOM_AD:
                    return new NativeCustomAdWrapper(AdSdk.ADMOB, (NativeCustomFormatAd) adObject, new AdmobGamNativeAdReflectionIds(AdObjectType.ADMOB_NATIVE_CUSTOM_AD_JSON), reporter, listener, adUnit);
                case GAM_BANNER:
                    return new GamBannerAd(reporter, listener, (AdManagerAdView) adObject);
                case GAM_INTERSTITIAL:
                    // The GAM interstitial casts straight to the engine's AHGamInterstitialAd,
                    // with no instanceof fallback as in the AdMob interstitial case.
                    return new GamInterstitialAdWrapper(reporter, listener, (AHGamInterstitialAd) adObject, (AdManagerInterstitialAdLoadCallback) secondaryListener);
                case GAM_REWARDED_AD:
                    return new RewardedAdWrapper4(reporter, listener, adObject != null ? (AHGamRewardedAd) adObject : null, (RewardedAdLoadCallback) secondaryListener);
                case GAM_NATIVE_CUSTOM_AD:
                    return new NativeCustomAdWrapper(AdSdk.GAM, (NativeCustomFormatAd) adObject, new AdmobGamNativeAdReflectionIds(AdObjectType.GAM_NATIVE_CUSTOM_AD_JSON), reporter, listener, adUnit);
                case GAM_NATIVEAD:
                    return new GamNativeAdapter(AdSdk.GAM, (NativeAd) adObject, new AdmobGamNativeAdReflectionIds(AdObjectType.GAM_NATIVE_JSON), reporter, listener, adUnit);
            }
            // Reached only when no case matched, since every case returns.
            return null;
        }
}
