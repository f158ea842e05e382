/*
 * Static entry point of an ad-quality SDK, shared across the whole process. initialize checks
 * WebView availability, the context and a 36-character key, then stores them, installs a crash
 * handler, picks an events bridge and starts background work. That work reports back through
 * initEventHandler, which sets the shared initialized and initializing flags. Ad objects from
 * supported networks are wrapped into adapters by format-specific factories, each given
 * eventsBridge, and are registered by format and ad object, either in adReferences or, for
 * direct-mediation adapters, in adQualityManager's registry. State queries and removals read the
 * same registries, so ads should be added after initialize has set eventsBridge; before that the
 * factories receive null.
 */
package com.mibefen.sdk.engine;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.Size;
import androidx.lifecycle.Lifecycle;

import com.mibefen.sdk.adapter.AdQualityAdapterManager;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.adformat.banner.BannerDetails;
import com.mibefen.sdk.engine.listeners.AHListener;
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener;
import com.mibefen.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd;
import com.mibefen.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.Dispatchers;

import p.haeg.ads.AdAdapter2;
import p.haeg.ads.AdConfigHolder;
import p.haeg.ads.AdEventDispatcher;
import p.haeg.ads.AdEventReporter;
import p.haeg.ads.AdObjectFinder;
import p.haeg.ads.AdRegistry;
import p.haeg.ads.AdRequestData;
import p.haeg.ads.AdRequestScheduler;
import p.haeg.ads.AdViewCleaner;
import p.haeg.ads.AdapterManager;
import p.haeg.ads.AppExecutor;
import p.haeg.ads.AdSdkMuteHelper;
import p.haeg.ads.BannerAdFactory;
import p.haeg.ads.DirectMediationAd;
import p.haeg.ads.ErrorCategory;
import p.haeg.ads.ErrorLogger;
import p.haeg.ads.ErrorReporter;
import p.haeg.ads.IntegrationFactory;
import p.haeg.ads.InterstitialAdFactory;
import p.haeg.ads.InternetPermissionChecker;
import p.haeg.ads.LocalStorage;
import p.haeg.ads.Logger2;
import p.haeg.ads.NativeAdFactory;
import p.haeg.ads.ObjectTextSearch;
import p.haeg.ads.PermissionState;
import p.haeg.ads.ProviderCallback;
import p.haeg.ads.ReflectionJsonFinder;
import p.haeg.ads.RewardedAdFactory;
import p.haeg.ads.RewardedAdLoader;
import p.haeg.ads.SdkConstants;
import p.haeg.ads.SdkInitializer;
import p.haeg.ads.ServiceLocator;
import p.haeg.ads.SessionTracker;
import p.haeg.ads.CommonUtils;
import p.haeg.ads.TaskCallable;

/**
 * Only static members are declared, and nothing here creates an instance.
 */
public class MibeFen {

    /**
     * Set true only by initEventHandler on SUCCESS or SUCCESS_PERIODIC and false on
     * FAILURE_AND_STOP; isInitialized reads it.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Set true when initialize reaches the permission check and cleared at the end of each
     * initEventHandler call; while it is true, further initialize calls return without calling the
     * listener.
     */
    public static final AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Assigned only by the configuration overload of initialize, before any validation, so it is
     * kept even when that attempt fails.
     */
    public static AHSdkConfiguration configuration;
    /**
     * Weak, so the stored context can be collected; once it is, getContext returns null and the
     * already-initialized shortcut in initialize no longer applies.
     */
    public static WeakReference<Context> contextRef;
    /**
     * Chosen by chooseEventsBridge on each initialize attempt that passes validation and the
     * permission check; passed to every ad factory below.
     */
    public static AdEventReporter eventsBridge;

    /**
     * Holds adapters that are not DirectMediationAd, keyed by AdFormat and the ad object the
     * caller passed.
     */
    @NonNull
    public final static AdRegistry<AdAdapter2> adReferences = new AdRegistry<>();
    /**
     * Its directMediationAdReferences holds DirectMediationAd adapters, and its
     * isMediationIntegrated decides both the events bridge and which registry the state queries
     * read.
     */
    @NonNull
    public final static AdQualityAdapterManager adQualityManager = new AdQualityAdapterManager();

    @NonNull
    public static final RewardedAdLoader.ErrorListener errorListener = new RewardedAdLoader.ErrorListener() {
        @Override
        public void onError(@NonNull Throwable error) {
            ErrorReporter.INSTANCE.handleCrash(new Exception(error));
        }

        @Override
        public void onSdkInitialized() {
            ErrorReporter.INSTANCE.reportSavedCrashes((AdRequestData) null);
        }
    };

    @NonNull
    public static final ProviderCallback initEventHandler = status -> {
        switch (Objects.requireNonNull(status)) {
            // The full setup runs only here, in this order: initialized is set first, then
            // mediation SDKs are muted, the adapter manager reset, modules warmed, existing
            // references released, sound state logged, saved crashes reported, scheduled requests
            // cancelled and session tracking started on the IO dispatcher.
            case SUCCESS:
                initialized.set(true);
                AdSdkMuteHelper.INSTANCE.muteMediationSdks();
                AdapterManager.getInstance().reset();
                initModules();
                clearReferences();
                logAutoPlaySoundState();
                errorListener.onSdkInitialized();
                AdRequestScheduler.getInstance().cancelAllRequests();
                SessionTracker.INSTANCE.start(Dispatchers.getIO());
                break;
            // Marks the SDK ready and releases references but skips the one-time setup done on
            // SUCCESS.
            case SUCCESS_PERIODIC:
                initialized.set(true);
                clearReferences();
                break;
            // Marks the SDK not ready and drops every tracked view and registry entry through
            // clearAllAds.
            case FAILURE_AND_STOP:
                initialized.set(false);
                clearAllAds();
                break;
        }
        // Runs after every status, including ones the switch does not handle, so a later
        // initialize call can start a new attempt.
        initializing.set(false);
    };

    /**
     * Initialize the SDK
     *
     * @param context                          - Context of the application
     * @param configuration                    - AHSdkConfiguration object
     * @param onMibeFenInitializationListener - Listener for initialization success or failure
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public static void initialize(@NonNull Context context,
                                  @NonNull AHSdkConfiguration configuration,
                                  @Nullable OnMibeFenInitializationCompleteListener onMibeFenInitializationListener) {
        // Stored before delegating; all checks on the key happen in the other overload.
        MibeFen.configuration = configuration;
        initialize(context, configuration.getApiKey(), onMibeFenInitializationListener);
    }

    /**
     * Initialize the SDK with an API key
     *
     * @param context                          - Context of the application
     * @param partnerApiKey                    - API key, 36 characters long
     * @param onMibeFenInitializationListener - Listener for initialization success or failure
     */
    @RequiresPermission(android.Manifest.permission.INTERNET)
    public static void initialize(@NonNull Context context,
                                  @NonNull @Size(36) String partnerApiKey,
                                  @Nullable OnMibeFenInitializationCompleteListener onMibeFenInitializationListener) {
        // Taken before any check but given to SessionTracker only if the attempt gets past
        // validation and the permission check.
        final long initStartMS = System.currentTimeMillis();
        Logger2.info("----------------------- Initializing MibeFen SDK -----------------------");
        // Checks run in a fixed order, WebView cookie manager, then context, then key; each
        // failure logs, calls onFailure when a listener is given and returns before any state is
        // touched.
        if (!CommonUtils.INSTANCE.hasCookieManager()) {
            Logger2.error("----------------------- MibeFen SDK Initialization Failed (" + "WebView" + ") -----------------------");
            if (onMibeFenInitializationListener != null) {
                onMibeFenInitializationListener.onFailure(InitializationFailureReason.MISSING_WEBVIEW_PACKAGE);
            }
            return;
        }
        if (context == null) {
            Logger2.error("----------------------- MibeFen SDK Initialization Failed (" + "Context" + ") -----------------------");
            if (onMibeFenInitializationListener != null) {
                onMibeFenInitializationListener.onFailure(InitializationFailureReason.MISSING_CONTEXT);
            }
            return;
        }
        // Only emptiness and length are checked; isEmpty also covers null, and a 35-character key
        // fails here with INVALID_API_KEY.
        if (TextUtils.isEmpty(partnerApiKey) || partnerApiKey.length() != 36) {
            Logger2.error("----------------------- MibeFen SDK Initialization Failed (" + "API_KEY" + ") -----------------------");
            if (onMibeFenInitializationListener != null) {
                onMibeFenInitializationListener.onFailure(InitializationFailureReason.INVALID_API_KEY);
            }
            return;
        }
        // The shortcut needs the same key as the one stored in SdkConstants and a context that has
        // not been collected; it calls onSuccess without restarting background work, while a
        // different key takes the full path below.
        if (isInitialized() && partnerApiKey.equals(SdkConstants.INSTANCE.getApiKey()) && contextRef != null && contextRef.get() != null) {
            Logger2.info("----------------------- MibeFen SDK Already Initialized Successfully -----------------------");
            if (onMibeFenInitializationListener != null) {
                onMibeFenInitializationListener.onSuccess();
            }
        } else {
            // A call made while an attempt is pending returns silently, so its listener is never
            // called.
            if (initializing.get()) {
                Logger2.info("----------------------- MibeFen SDK is During Initialization -----------------------");
                return;
            }
            initializing.set(true);
            PermissionState permissionState = InternetPermissionChecker.INSTANCE.getInternetPermissionStatus(context);
            switch (permissionState) {
                // The default branch treats any permission state other than
                // MISSING_INTERNET_PERMISSION like HAVE_ALL_PERMISSIONS.
                case HAVE_ALL_PERMISSIONS:
                default:
                    // storeContextAndKey must run first because installExceptionHandler reads
                    // getContext, and LocalStorage is set up there before getExisting is read
                    // below.
                    storeContextAndKey(context, partnerApiKey);
                    installExceptionHandler();
                    chooseEventsBridge();
                    SessionTracker.INSTANCE.setInitStartTime(initStartMS);
                    // Activation fails only when the stored flag is false and the key equals the
                    // stored last key. For example, flag false and the same key gives
                    // INVALID_ACTIVATION, while flag false and a new key succeeds; the defaults,
                    // true and an empty string, let a first run succeed.
                    boolean isExistingClient = LocalStorage.getExisting().getBoolean(PrefKeys.CLIENT_ACTIVE, true);
                    String clientLastKey = LocalStorage.getExisting().getString(PrefKeys.LAST_KEY, "");
                    if (isExistingClient || !partnerApiKey.equals(clientLastKey)) {
                        // onSuccess here only means setup was started; initialized is set later by
                        // initEventHandler, so isInitialized can still be false right after this
                        // call.
                        startBackgroundWork();
                        Logger2.info("----------------------- MibeFen SDK Initialization done! -----------------------");
                        if (onMibeFenInitializationListener != null) {
                            onMibeFenInitializationListener.onSuccess();
                        }
                    } else {
                        Logger2.error("----------------------- MibeFen SDK Initialization Failed (" + "Activation" + ") -----------------------");
                        if (onMibeFenInitializationListener != null) {
                            onMibeFenInitializationListener.onFailure(InitializationFailureReason.INVALID_ACTIVATION);
                        }
                        // Background work still starts after the activation failure is reported,
                        // so initEventHandler runs in this case too.
                        startBackgroundWork();
                    }
                    break;
                // Nothing is stored or started on this branch; only the listener is told.
                case MISSING_INTERNET_PERMISSION:
                    Logger2.error("----------------------- MibeFen SDK Initialization Failed (" + "Permissions" + ") -----------------------");
                    if (onMibeFenInitializationListener != null) {
                        onMibeFenInitializationListener.onFailure(InitializationFailureReason.MISSING_INTERNET_PERMISSION);
                    }
                    break;
            }
        }
    }

    /**
     * Clears SdkConstants before setting the key, which the already-initialized check in
     * initialize later compares against.
     */
    public static void storeContextAndKey(@NonNull Context context, @NonNull String partnerApiKey) {
        contextRef = new WeakReference<>(context);
        LocalStorage.getInstance(contextRef.get());
        SdkConstants.INSTANCE.reset();
        SdkConstants.INSTANCE.setApiKey(partnerApiKey);
    }

    /**
     * Disables AdEventDispatcher, starts SdkInitializer with the stored context on the IO
     * dispatcher, then on the main thread replaces the process-wide default uncaught-exception
     * handler with a RewardedAdLoader around errorListener. It needs storeContextAndKey to have
     * run first.
     */
    public static void installExceptionHandler() {
        AdEventDispatcher.setEnabled(false);
        SdkInitializer.initialize(getContext(), Dispatchers.getIO());
        AppExecutor.getInstance().runOnMain(new TaskCallable(() -> Thread.setDefaultUncaughtExceptionHandler(new RewardedAdLoader(errorListener))));
    }

    /**
     * When direct mediation is integrated, AdapterManager is disabled and the manager's internal
     * bridge is shared; otherwise a new AdEventReporter is created on each call.
     */
    public static void chooseEventsBridge() {
        // If direct mediation integrated, use the internal bridge.
        if (adQualityManager.isMediationIntegrated()) {
            AdapterManager.getInstance().setEnabled(false);
            eventsBridge = adQualityManager.internalEventsBridge;
        } else {
            eventsBridge = new AdEventReporter();
        }
    }

    /**
     * The banner overloads all funnel into addAdInternal; the FromLoader variants pass fromLoader
     * as true.
     */
    public static void addBannerView(AdSdk sdkAdNetwork,
                                     @NonNull Object adView,
                                     @Nullable AHListener listener) {
        addAdInternal(sdkAdNetwork, adView, null, null, false, listener);
    }

    public static void addBannerView(AdSdk sdkAdNetwork,
                                     @NonNull Object adView,
                                     @Nullable Lifecycle parentLifecycle,
                                     @Nullable AHListener listener) {
        addAdInternal(sdkAdNetwork, adView, parentLifecycle, null, false, listener);
    }

    public static void addBannerViewFromAdLoader(AdSdk sdkAdNetwork,
                                                 @NonNull Object adLoader,
                                                 @Nullable AHListener listener) {
        addAdInternal(sdkAdNetwork, adLoader, null, null, true, listener);
    }

    public static void addBannerViewFromAdLoader(AdSdk sdkAdNetwork,
                                                 @NonNull Object adLoader,
                                                 @Nullable Lifecycle parentLifecycle,
                                                 @Nullable AHListener listener) {
        addAdInternal(sdkAdNetwork, adLoader, parentLifecycle, null, true, listener);
    }

    @Nullable
    public static <R> R addBannerView(AdSdk sdkAdNetwork,
                                      @NonNull Object adView,
                                      @Nullable R obj,
                                      @Nullable AHListener listener) {
        return addAdInternal(sdkAdNetwork, adView, null, obj, false, listener);
    }

    @Nullable
    public static <R> R addBannerView(AdSdk sdkAdNetwork,
                                      @NonNull Object adView,
                                      @Nullable Lifecycle parentLifecycle,
                                      @Nullable R obj,
                                      @Nullable AHListener listener) {
        return addAdInternal(sdkAdNetwork, adView, parentLifecycle, obj, false, listener);
    }

    /**
     * Synchronized on the class, so banner adds from different threads run one at a time. A null
     * adapter returns null before any observation or registration, and an AdConfigHolder exception
     * is logged and gives null. Unlike the other formats, an existing banner entry is not removed
     * first.
     */
    @Nullable
    public static synchronized <R> R addAdInternal(AdSdk sdkAdNetwork,
                                                   @NonNull Object adView,
                                                   @Nullable Lifecycle parentLifecycle,
                                                   @Nullable R obj,
                                                   boolean fromLoader,
                                                   @Nullable AHListener listener) {
        final AdAdapter2 adapter;
        try {
            adapter = BannerAdFactory.create(sdkAdNetwork, eventsBridge, adView, obj, listener);
            if (adapter == null) {
                return null;
            }
            AdLifecycleObserver.INSTANCE.observeBanner(adView, parentLifecycle);
            if (adapter instanceof DirectMediationAd) {
                adQualityManager.directMediationAdReferences.register(AdFormat.BANNER, adView, (DirectMediationAd) adapter);
            } else {
                adReferences.register(AdFormat.BANNER, adView, adapter);
            }
            // For loader-based banners the adapter's ad object is set to the loader before it is
            // read back below.
            if (fromLoader) {
                adapter.setAdObject(adView);
            }
            final Object objectToReturn = adapter.getAdObject();
            // The cast to R is unchecked, so a mismatched R shows up as a ClassCastException where
            // the caller uses the result.
            return objectToReturn != null ? (R) objectToReturn : null;
        } catch (AdConfigHolder ex) {
            Logger2.error(ex.getMessage());
        }
        return null;
    }

    @NonNull
    public static List<Object> addBannerViews(@NonNull List<BannerDetails> adViews, @Nullable AHListener listener) {
        final List<Object> viewsToReturn = new ArrayList<>();
        for (BannerDetails details : adViews) {
            viewsToReturn.add(addBannerView(details.getSdkAdNetwork(), details.getAdViews(), details.getAdListeners(), listener));
        }
        return viewsToReturn;
    }

    @NonNull
    public static List<Object> addBannerViews(@NonNull List<BannerDetails> adViews,
                                              @Nullable Lifecycle parentLifecycle,
                                              @Nullable AHListener listener) {
        // Same as the overload above, but every entry is observed against the one parentLifecycle.
        final List<Object> viewsToReturn = new ArrayList<>();
        for (BannerDetails details : adViews) {
            viewsToReturn.add(addBannerView(details.getSdkAdNetwork(), details.getAdViews(), parentLifecycle, details.getAdListeners(), listener));
        }
        return viewsToReturn;
    }

    /**
     * The interstitial overloads fill in null for the missing obj and parentLifecycle.
     */
    public static void addInterstitial(AdSdk sdkAdNetwork,
                                       @NonNull Object adView,
                                       @Nullable AHListener listener) {
        addInterstitial(sdkAdNetwork, adView, null, null, listener);
    }

    @Nullable
    public static <R> R addInterstitial(AdSdk sdkAdNetwork,
                                        @NonNull Object adView,
                                        @NonNull R obj,
                                        @Nullable AHListener listener) {
        return addInterstitial(sdkAdNetwork, adView, obj, null, listener);
    }

    @Nullable
    public static <R> R addInterstitial(AdSdk sdkAdNetwork,
                                        @NonNull Object adView,
                                        @NonNull R obj,
                                        @Nullable Lifecycle parentLifecycle,
                                        @Nullable AHListener listener) {
        final AdAdapter2 adapter;
        // Removing first means that adding the same object again replaces its adapter in both
        // registries.
        removeInterstitial(adView); // if exists we need to remove it
        try {
            adapter = InterstitialAdFactory.createInterstitialAd(sdkAdNetwork, eventsBridge, adView, obj, listener);
            if (adapter == null) {
                // Returning here leaves the object unregistered, because any previous entry was
                // already removed above.
                return null;
            }
            AdLifecycleObserver.INSTANCE.observeInterstitial(adView, parentLifecycle);
            if (adapter instanceof DirectMediationAd) {
                adQualityManager.directMediationAdReferences.register(AdFormat.INTERSTITIAL, adView, (DirectMediationAd) adapter);
            } else {
                adReferences.register(AdFormat.INTERSTITIAL, adView, adapter);
            }
            final Object objectToReturn = adapter.getAdObject();
            return objectToReturn != null ? (R) objectToReturn : null;
        } catch (AdConfigHolder ex) {
            Logger2.error(ex.getMessage());
        }
        return null;
    }

    @Nullable
    public static Object addRewardedAd(AdSdk sdkAdNetwork,
                                       @NonNull Object adRewarded,
                                       @Nullable AHListener listener) {
        // The rewarded overloads fill in null for the missing obj and parentLifecycle.
        return addRewardedAd(sdkAdNetwork, adRewarded, null, null, listener);
    }

    @Nullable
    public static Object addRewardedAd(AdSdk sdkAdNetwork,
                                       @NonNull Object adRewarded,
                                       @Nullable Lifecycle parentLifecycle,
                                       @Nullable AHListener listener) {
        return addRewardedAd(sdkAdNetwork, adRewarded, null, parentLifecycle, listener);
    }

    @Nullable
    public static <R> R addRewardedAd(AdSdk sdkAdNetwork,
                                      @NonNull Object adRewarded,
                                      @Nullable R obj,
                                      @Nullable AHListener listener) {
        return addRewardedAd(sdkAdNetwork, adRewarded, obj, null, listener);
    }

    @Nullable
    public static <R> R addRewardedAd(AdSdk sdkAdNetwork,
                                      @NonNull Object adRewarded,
                                      @Nullable R obj,
                                      @Nullable Lifecycle parentLifecycle,
                                      @Nullable AHListener listener) {
        final AdAdapter2 adapter;
        // As with interstitials, re-adding the same object replaces its earlier entry.
        removeRewardedAd(adRewarded); // if exists we need to remove it
        try {
            adapter = RewardedAdFactory.createRewardedAd(sdkAdNetwork, eventsBridge, adRewarded, obj, listener);
            if (adapter == null) {
                return null;
            }
            AdLifecycleObserver.INSTANCE.observeRewarded(adRewarded, parentLifecycle);
            if (adapter instanceof DirectMediationAd) {
                adQualityManager.directMediationAdReferences.register(AdFormat.REWARDED, adRewarded, (DirectMediationAd) adapter);
            } else {
                adReferences.register(AdFormat.REWARDED, adRewarded, adapter);
            }
            final Object objectToReturn = adapter.getAdObject();
            return objectToReturn != null ? (R) objectToReturn : null;
        } catch (AdConfigHolder ex) {
            return null;
        }
    }

    public static void addRewardedInterstitialAd(AdSdk sdkAdNetwork) {
        // These void overloads discard the returned ad object.
        addRewardedInterstitialAd(sdkAdNetwork, null, null, null, null);
    }

    public static void addRewardedInterstitialAd(AdSdk sdkAdNetwork,
                                                 @Nullable Object sdkAdSize) {
        addRewardedInterstitialAd(sdkAdNetwork, sdkAdSize, null, null, null);
    }

    @Nullable
    public static <R> R addRewardedInterstitialAd(AdSdk sdkAdNetwork,
                                                  @Nullable Object sdkAdSize,
                                                  @Nullable R adListener) {
        return addRewardedInterstitialAd(sdkAdNetwork, sdkAdSize, adListener, null, null);
    }

    @Nullable
    public static <R> R addRewardedInterstitialAd(AdSdk sdkAdNetwork,
                                                  @Nullable Object sdkAdSize,
                                                  @Nullable R adListener,
                                                  @Nullable Lifecycle parentLifecycle) {
        return addRewardedInterstitialAd(sdkAdNetwork, sdkAdSize, adListener, parentLifecycle, null);
    }

    @Nullable
    public static <R> R addRewardedInterstitialAd(AdSdk sdkAdNetwork,
                                                  @Nullable Object sdkAdSize,
                                                  @Nullable R adListener,
                                                  @Nullable Lifecycle parentLifecycle,
                                                  @Nullable AHListener ahListener) {
        final AdAdapter2 adapter;
        // With no object given, a new placeholder of the network's class is registered; it cannot be an existing
        // entry, so nothing is removed first.
        final Object adViewFinal = sdkAdSize != null ? sdkAdSize : sdkAdNetwork == AdSdk.GAM ? new AHGAMRewardedInterstitialAd() : new AHAdmobRewardedInterstitialAd();
        if (sdkAdSize != null) {
            removeRewardedInterstitialAd(adViewFinal); // if exists we need to remove it
        }
        try {
            // adListener is passed to the factory as its object argument, and the result is read
            // back from the adapter below.
            adapter = IntegrationFactory.Factory.createIntegration(sdkAdNetwork, eventsBridge, adViewFinal, adListener, ahListener);
            if (adapter == null) {
                return null;
            }
            AdLifecycleObserver.INSTANCE.observe(adViewFinal, AdFormat.REWARDED_INTERSTITIAL, parentLifecycle);
            if (adapter instanceof DirectMediationAd) {
                adQualityManager.directMediationAdReferences.register(AdFormat.REWARDED_INTERSTITIAL, adViewFinal, (DirectMediationAd) adapter);
            } else {
                adReferences.register(AdFormat.REWARDED_INTERSTITIAL, adViewFinal, adapter);
            }
            final Object objectToReturn = adapter.getAdObject();
            return objectToReturn != null ? (R) objectToReturn : null;
        } catch (AdConfigHolder ex) {
            // The whole exception is logged here, not just its message as in the other add
            // methods.
            Logger2.logException(ex);
        }
        return null;
    }

    @NonNull
    public static AdResult shouldBlockNativeAd(AdSdk sdkAdNetwork, Object nativeAd) {
        return shouldBlockNativeAd(sdkAdNetwork, nativeAd, null);
    }

    @NonNull
    public static AdResult shouldBlockNativeAd(AdSdk sdkAdNetwork,
                                               Object nativeAd,
                                               @Nullable String adUnitId) {
        // Before initialization the result is UNKNOWN and no adapter is created. After it, a null
        // adapter counts as VERIFIED and an AdConfigHolder exception as UNKNOWN. Native ads are
        // neither observed nor registered.
        if (!isInitialized()) {
            return new AdResult(AdStateResult.UNKNOWN);
        }
        try {
            final AdAdapter2 adapter = NativeAdFactory.createNativeAd(sdkAdNetwork, eventsBridge, nativeAd, adUnitId);
            if (adapter == null) {
                return new AdResult(AdStateResult.VERIFIED);
            }
            return adapter.getAdResult();
        } catch (AdConfigHolder ex) {
            return new AdResult(AdStateResult.UNKNOWN);
        }
    }

    /**
     * Only banners go through AdViewCleaner; the view is then removed from both the manager and
     * adReferences, so the caller need not know which registry holds it.
     */
    public static void removeBannerView(@NonNull Object bannerView) {
        AdViewCleaner.INSTANCE.release(bannerView);
        adQualityManager.removeAd(AdFormat.BANNER, bannerView);
        adReferences.unregister(AdFormat.BANNER, bannerView);
    }

    /**
     * Removes from both registries, as addInterstitial may have put the adapter in either.
     */
    public static void removeInterstitial(@NonNull Object ad) {
        adQualityManager.removeAd(AdFormat.INTERSTITIAL, ad);
        adReferences.unregister(AdFormat.INTERSTITIAL, ad);
    }

    public static void removeRewardedAd(@NonNull Object ad) {
        adQualityManager.removeAd(AdFormat.REWARDED, ad);
        adReferences.unregister(AdFormat.REWARDED, ad);
    }

    public static void removeRewardedInterstitialAd(@NonNull Object ad) {
        adQualityManager.removeAd(AdFormat.REWARDED_INTERSTITIAL, ad);
        adReferences.unregister(AdFormat.REWARDED_INTERSTITIAL, ad);
    }

    /**
     * Removes the whole list from both the manager and adReferences.
     */
    public static void removeBannerViews(@NonNull List<ViewGroup> ads) {
        adQualityManager.removeBannerViews(ads);
        adReferences.unregisterBannerViews(ads);
    }

    /**
     * The registry is picked by isMediationIntegrated alone, not by where this particular ad was
     * registered.
     */
    @NonNull
    public static AdStateResult getInterstitialState(@NonNull Object ad) {
        if (adQualityManager.isMediationIntegrated()) {
            return adQualityManager.directMediationAdReferences.getInterstitialState(ad);
        } else {
            return adReferences.getInterstitialState(ad);
        }
    }

    @NonNull
    public static AdStateResult getRewardedState(@NonNull Object ad) {
        if (adQualityManager.isMediationIntegrated()) {
            return adQualityManager.directMediationAdReferences.getRewardedState(ad);
        } else {
            return adReferences.getRewardedState(ad);
        }
    }

    @NonNull
    public static AdStateResult getRewardedInterstitialState(@NonNull Object ad) {
        if (adQualityManager.isMediationIntegrated()) {
            return adQualityManager.directMediationAdReferences.getRewardedInterstitialState(ad);
        } else {
            return adReferences.getRewardedInterstitialState(ad);
        }
    }

    @Nullable
    public static AdQualityAdapterManager useAsDirectMediation() {
        return adQualityManager.isMediationIntegrated() ? adQualityManager : null;
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Null before storeContextAndKey has run or after the weakly held context is collected.
     */
    @Nullable
    public static Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    @Nullable
    public static AHSdkConfiguration getAHSdkConfiguration() {
        return configuration;
    }


    /**
     * Called only on SUCCESS; logs whether mediation SDK muting is enabled, under
     * ErrorCategory.PIMP.
     */
    public static void logAutoPlaySoundState() {
        ErrorLogger.log(ErrorCategory.PIMP, "pimp", "Auto play sound state: " + AdSdkMuteHelper.INSTANCE.isMutingEnabled());
    }

    /**
     * Releases every entry in both registries; called on SUCCESS and SUCCESS_PERIODIC.
     */
    public static void clearReferences() {
        adQualityManager.directMediationAdReferences.releaseAll();
        adReferences.releaseAll();
    }

    /**
     * Keys that initialize reads from LocalStorage for the activation rule; nothing in this class
     * writes them.
     */
    private static class PrefKeys {
        public static final String CLIENT_ACTIVE = "client_active";
        public static final String LAST_KEY = "client_last_key";
    }

    /**
     * Called only on a full SUCCESS status.
     */
    public static void initModules() {
        AdObjectFinder.init();
        ReflectionJsonFinder.warmUp();
        ObjectTextSearch.warmUp();
    }

    /**
     * The only path that leads to initEventHandler, and so the only way initialized becomes true.
     */
    public static void startBackgroundWork() {
        ServiceLocator.INSTANCE.initialize(Dispatchers.getIO(), Dispatchers.getMain(), initEventHandler);
    }

    /**
     * Called on FAILURE_AND_STOP; removes all views through the manager and clears adReferences,
     * where clearReferences only releases entries.
     */
    public static void clearAllAds() {
        adQualityManager.removeAllViews();
        adReferences.clearAll();
    }
}
