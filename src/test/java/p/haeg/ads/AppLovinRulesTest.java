package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.adview.AppLovinAdView;
import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinAd;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

import backend.BackendStandIn;

/** The rules the AppLovin / MAX integration adds: configs, served-adapter choice, ids, listener swap. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinRulesTest {

    private static final String ADAPTER = "AppLovinMediationAdapter";
    private BackendStandIn server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = NetworkTestSupport.startBackend();
        MaxIntegrationTest.forgetFieldPaths();
        // Banner gets its own config, while interstitial and rewarded share one JSON.
        NetworkTestSupport.networkConfig("applovin", "banner", new JSONObject("{\"max_adview\":{\"md\":3},\"tag\":{\"keys\":[\"ad_id\",\"html\"],\"md\":3}}"));
        JSONObject fullScreen = new JSONObject("{\"raw\":{\"keys\":[\"ads\"],\"md\":4},\"core\":{\"md\":3},\"wv\":{\"md\":4},\"dpc\":{\"initialDelayMS\":20,\"timeoutMS\":200}}");
        NetworkTestSupport.networkConfig("applovin", "interstitial", fullScreen);
        NetworkTestSupport.networkConfig("applovin", "rewarded", fullScreen);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        NetworkTestSupport.stopBackend(server);
    }

    @Test
    public void appLovinConfigsReadTheirSectionAndDefaultMissingKeys() throws Exception {
        // The interstitial section sets raw.jsonMD, wv.md and dpc.timeoutMS, and the rewarded
        // section sets vast, sdk and player.
        JSONObject json = new JSONObject("{\"interstitial\":{\"raw\":{\"jsonMD\":7},\"wv\":{\"md\":5},\"dpc\":{\"timeoutMS\":900}},"
                + "\"rewarded\":{\"vast\":{\"md\":6},\"sdk\":{\"md\":2},\"player\":{\"md\":4}}}");
        AppLovinInterstitialConfig interstitial = new AppLovinInterstitialConfig(json);
        assertEquals(7, interstitial.getDetails().getJsonMD().intValue());
        assertEquals(5, interstitial.getWebViewConfig().getMd().intValue());
        assertEquals(900, interstitial.getActivityPollerConfig().getTimeoutMS());
        // Keys missing from a section fall back to defaults: dpc without initialDelayMS gives 100,
        // and the absent sdk section gives md 0.
        assertEquals(100, interstitial.getActivityPollerConfig().getInitialDelayMS());
        assertEquals(0, interstitial.getSdkConfig().getMd().intValue());

        // ApplovinAdapter reads the "rewarded" section. getSettings returns the vast md 6, and the
        // raw and wv sections it lacks both give 0.
        ApplovinAdapter rewarded = new ApplovinAdapter(json);
        assertEquals(6, rewarded.getSettings().getMd().intValue());
        assertEquals(2, rewarded.getSdkConfig().getMd().intValue());
        assertEquals(0, rewarded.getJsonConfig().getJsonMD().intValue());
        assertEquals(0, rewarded.getWebViewConfig().getMd().intValue());
    }

    /**
     * Builds an AppLovinAdView carrying the given VAST XML and video URL, then asks the factory
     * for a wrapper with request info of SDK MAX and zone-1.
     */
    private AdAdapter servedBy(WrapperFactory factory, String xml, String video) {
        AppLovinAdView ad = new AppLovinAdView(activity, new AppLovinAd("zone-1", "cr-1", "<html></html>", xml, video));
        return factory.createWrapper(new AdEventReporter(), null, null, new AdRequestInfo(AdSdk.MAX, ad, "zone-1"), ad);
    }

    @Test
    public void theServedAppLovinAdapterFollowsTheCreativeKind() {
        String vast = "<VAST version=\"3.0\"><Ad><InLine><Creatives/></InLine></Ad></VAST>";
        String video = "https://cdn.clean-ads.test/clip.mp4";
        // VAST XML wins over a video URL (both are set here), a video URL alone picks the video
        // handler, and neither picks the HTML handler. ApplovinAdHandlerFactory gives the rewarded
        // counterparts for the same three cases.
        assertTrue(servedBy(new AdWrapperFactory2(), vast, video) instanceof VastXmlAd);
        assertTrue(servedBy(new AdWrapperFactory2(), null, video) instanceof AppLovinInterstitial);
        assertTrue(servedBy(new AdWrapperFactory2(), null, null) instanceof AppLovinInterstitialHandler);
        assertTrue(servedBy(new ApplovinAdHandlerFactory(), vast, null) instanceof ApplovinRewardedHandler);
        assertTrue(servedBy(new ApplovinAdHandlerFactory(), null, video) instanceof RewardedAdapter);
        assertTrue(servedBy(new ApplovinAdHandlerFactory(), null, null) instanceof RewardedAdapter2);
    }

    @Test
    public void aResponseForAnotherZoneIsIgnored() {
        // The ad's zone is zone-2 while the loader waits for zone-1, so loadAd takes nothing from
        // it: no ad id and no video, although the ad has a video URL.
        AppLovinAdView ad = new AppLovinAdView(activity, new AppLovinAd("zone-2", "cr-1", "<html></html>", null, "https://cdn.clean-ads.test/clip.mp4"));
        VastAdLoader loader = new VastAdLoader((BaseJsonConfig) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL),
                AdSdk.APPLOVIN, AdFormat.INTERSTITIAL, AdObjectType.APPLOVIN_INTERSTITIAL_OBJECT, AdObjectType.APPLOVIN_INTERSTITIAL_JSON, AdObjectType.APPLOVIN_INTERSTITIAL_CID, "zone-1");
        loader.loadAd(new WeakReference<>(ad));
        assertNull(loader.getAdId());
        assertTrue(!loader.isVideo());
    }

    @Test
    public void maxWaterfallGivesTheServedAdapterItsCredentialsAndItsSdk() {
        // A MAX waterfall ad for unit-1, served by the AppLovin adapter.
        MaxAd ad = new MaxAdImpl(activity, "unit-1", "AppLovin", ADAPTER, "cr-9", "<html></html>", false);
        assertEquals(ADAPTER, AdUtils.INSTANCE.resolveAdapterClassName(ad));
        Bundle credentials = AdUtils.INSTANCE.extractCredentials(ad);
        assertEquals("unit-1", credentials.getString("placement_id"));
        // Asked for zone_id, the lookup returns placement_id, the key the bundle does hold.
        assertEquals("placement_id", AdUtils.INSTANCE.findPlacementKey(credentials, "zone_id"));
        // MAX with the AppLovin adapter class resolves to APPLOVIN; an adapter name it doesn't
        // know resolves to NONE.
        assertEquals(AdSdk.APPLOVIN, AdSdkResolver.resolveSdk(AdSdk.MAX, false, ADAPTER, AdFormat.BANNER));
        assertEquals(AdSdk.NONE, AdSdkResolver.resolveSdk(AdSdk.MAX, false, "SomeOtherAdapter", AdFormat.BANNER));
    }

    @Test
    public void zoneIdFallsBackToSizeAndType() throws Exception {
        // An empty zone_id falls back to ad_size and ad_type, lowercased and joined by "_": BANNER
        // and Native give banner_native.
        assertEquals("banner_native", AdUtils.INSTANCE.resolveZoneId(new JSONObject("{\"zone_id\":\"\",\"ad_size\":\"BANNER\",\"ad_type\":\"Native\"}")));
        assertEquals("z-4", AdUtils.INSTANCE.resolveZoneId(new JSONObject("{\"zone_id\":\"z-4\"}")));
    }

    @Test
    public void bannerCreativeIdComesFromTheServedAdsJson() {
        AppLovinAdView view = new AppLovinAdView(activity, new AppLovinAd("unit-1", "cr-42", "<html></html>"));
        BannerAdapter source = new BannerAdapter(view, new AdRequestInfo(AdSdk.APPLOVIN, view, "unit-1"),
                (AdNetworkConfig3) AdapterManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER));
        // The creative id is read only after onAdLoaded has taken it from the served ad.
        source.onAdLoaded(view);
        assertEquals("cr-42", source.getCreativeIdFor(null));
    }

    @Test
    public void maxBannerProxySitsInFrontOfTheAppListenerOnlyWhenOneIsSet() throws Exception {
        MaxAdViewAdListener app = new MaxAdViewAdListener() {
            public void onAdExpanded(MaxAd ad) { }
            public void onAdCollapsed(MaxAd ad) { }
            public void onAdLoaded(MaxAd ad) { }
            public void onAdDisplayed(MaxAd ad) { }
            public void onAdHidden(MaxAd ad) { }
            public void onAdClicked(MaxAd ad) { }
            public void onAdLoadFailed(String adUnitId, MaxError error) { }
            public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
        };
        MaxAdView view = new MaxAdView("unit-1", activity);
        // The listener is set before wrapping, so createAd has an app listener to put its proxy in
        // front of.
        view.setListener(app);
        AdAdapter2 wrapper = AdWrapperFactory.createAd(AdPlacementType.MAX_BANNER, new AdEventReporter(), view, null, null, null);
        // With an app listener present, the wrapper's ad object is the listener held inside the
        // view's implementation.
        assertSame(wrapper.getAdObject(), implListener(view));

        MaxAdView bare = new MaxAdView("unit-2", activity);
        AdWrapperFactory.createAd(AdPlacementType.MAX_BANNER, new AdEventReporter(), bare, null, null, null);
        // With no app listener set, createAd installs no listener.
        assertNull(implListener(bare));
    }

    private static Object implListener(MaxAdView view) throws Exception {
        // adViewImpl is private to MaxAdView, so reflection reads it and then its adListener.
        java.lang.reflect.Field impl = MaxAdView.class.getDeclaredField("adViewImpl");
        impl.setAccessible(true);
        return ((MaxAdViewImpl) impl.get(view)).adListener;
    }
}
