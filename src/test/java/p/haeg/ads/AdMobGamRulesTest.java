/*
 * Checks, under Robolectric, the rules for AdMob and Google Ad Manager ads. It covers how the
 * per-format network config JSON becomes detail objects with defaults for missing or malformed
 * sections, and how a loaded interstitial's creative id and network name are pulled out of its
 * HTML and response JSON by that config. It also checks how a mediation response's adapters are
 * written onto the request info, and that banner wrappers put their own listener on the view and
 * give the app's back on release. Each test starts from a freshly built LocalStorage, which the
 * AdMob wrapper test depends on.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.mibefen.sdk.engine.AdSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the AdMob / GAM integration adds: config parsing, id and JSON extraction, listener swap. */
@RunWith(RobolectricTestRunner.class)
public class AdMobGamRulesTest {

    /**
     * The Robolectric application, used both to build the ad views and ads and to create the
     * storage in setUp.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clearing the static instance before getInstance makes each test build its storage against
     * the current application, so values stored by an earlier test are not read here.
     */
    @Before
    public void setUp() {
        // The reflection searches keep their caches in the SDK's storage.
        LocalStorage.instance = null;
        LocalStorage.getInstance(app);
    }

    /**
     * Builds the "interstitial" section with four subsections. The test below reads wv's md (7)
     * through getGenericDetails and obj's md (5) through getGenericConfig, so these numbers pin
     * which section feeds which getter. The cid and tag sections drive the extraction test further
     * down.
     */
    private static JSONObject admobConfig() throws Exception {
        return new JSONObject().put("interstitial", new JSONObject()
                .put("cid", new JSONArray().put(new JSONObject().put("key", "cid=").put("md", 3).put("reg", "cid=[0-9]+")))
                .put("tag", new JSONObject().put("keys", new JSONArray().put("creative_id")).put("value", "network").put("md", 3))
                .put("wv", new JSONObject().put("md", 7))
                .put("obj", new JSONObject().put("md", 5)));
    }

    @Test
    public void networkConfigSectionsAreParsedWithDefaultsForMissingOnes() throws Exception {
        // The whole root object is passed; the config picks its own "interstitial" key from it.
        InterstitialAdConfig3 config = new InterstitialAdConfig3(admobConfig());
        assertEquals(7, (int) config.getGenericDetails().getMd());
        assertEquals(5, (int) config.getGenericConfig().getMd());
        assertEquals("network", config.getJsonDetails().getValue());
        assertEquals("creative_id", config.getJsonDetails().getKeys()[0]);

        // Missing sections give empty details, not null.
        InterstitialAdConfig3 empty = new InterstitialAdConfig3(null);
        // With no section, the generic details still exist and their md falls back to 0.
        assertEquals(0, (int) empty.getGenericDetails().getMd());
        assertNotNull(empty.getJsonDetails());
        // With no cid rule configured, nothing is extracted, even though the text holds a matching
        // "cid=1".
        assertNull(empty.resolveCid("cid=1", AdSdk.ADMOB, null));

        // GAM native: "nt_obj" md defaults to 2, the click-action "type" to 1.
        GamNativeConfig nativeConfig = new GamNativeConfig(new JSONObject().put("native", new JSONObject().put("nt_obj", new JSONObject())));
        assertEquals(2, nativeConfig.getMd());
        assertEquals(1, nativeConfig.getType());
        // An explicit md of 4 inside "nt_obj" replaces the default of 2; the sibling "type" of 3
        // leaves md untouched.
        assertEquals(4, new GamNativeConfig(new JSONObject().put("native", new JSONObject().put("nt_obj", new JSONObject().put("md", 4)).put("type", 3))).getMd());
    }

    @Test
    public void nonObjectSectionsKeepTheDefaults() throws Exception {
        // A string where an object is expected is read as a missing section: defaults are kept and
        // the constructor does not throw.
        BannerAdConfig2 banner = new BannerAdConfig2(new JSONObject().put("banner", "x"));
        assertNotNull(banner.getWebViewConfig());
        assertNotNull(banner.cidConfig);

        // JSONObject.NULL is handled the same way as a non-object value.
        InterstitialAdConfig3 interstitial = new InterstitialAdConfig3(new JSONObject().put("interstitial", JSONObject.NULL));
        assertNotNull(interstitial.getJsonDetails());
        assertNotNull(interstitial.getGenericConfig());

        // An array in place of the "native" object also leaves md at its default of 2.
        GamNativeConfig nativeConfig = new GamNativeConfig(new JSONObject().put("native", new JSONArray()));
        assertNotNull(nativeConfig.getDetails());
        assertEquals(2, nativeConfig.getMd());
    }

    @Test
    public void creativeIdAndNetworkAreReadFromTheLoadedAd() throws Exception {
        // The one-element array lets the anonymous callback hand the ad back. The wrapper is built
        // right after load returns, so the test relies on onAdLoaded running within that call.
        InterstitialAd[] loaded = new InterstitialAd[1];
        // The HTML carries the text the "cid=[0-9]+" rule matches. The response JSON holds the
        // configured key "creative_id" and the configured value field "network", which is "NetA".
        InterstitialAd.load(app, "unit-1", "<html><body><!-- cid=4711 --></body></html>",
                new JSONObject().put("creative_id", "c-1").put("network", "NetA").toString(),
                new ResponseInfo("x.AdMobAdapter", null), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        loaded[0] = ad;
                    }
                });
        AdRequestInfo info = new AdRequestInfo(AdSdk.ADMOB, loaded[0], "unit-1");
        AdMobInterstitialWrapper2 source = new AdMobInterstitialWrapper2(loaded[0], info, new InterstitialAdConfig3(admobConfig()));

        // The text after '=' in the first match of the configured pattern.
        assertEquals("4711", source.getCreativeIdFor(loaded[0]));
        // The configured value of the ad's JSON that holds the configured keys.
        assertEquals("NetA", source.getNetworkName());
        // The ad unit id comes from the request info built above.
        assertEquals("unit-1", source.getAdUnitId());
    }

    @Test
    public void responseInfoRecordsTheServingAdapter() {
        AdRequestInfo info = new AdRequestInfo(AdSdk.GAM, new Object(), "unit-2");
        // Two adapter responses in order: the first failed with error code 3, the second is the
        // one named as serving.
        ResponseInfo response = new ResponseInfo("b.Served", List.of(new AdapterResponseInfo("a.Failed", new LoadAdError(3, "no fill")),
                new AdapterResponseInfo("b.Served", null)));
        // reportResponse records the serving adapter and the ordered class names of all adapters
        // tried; reportAdapter then sets adapter_class and the ad object reference ("ad").
        AdLoadTracker.reportResponse(response, info);
        AdLoadTracker.reportAdapter("ad", info, "b.Served");

        assertEquals("b.Served", info.extras.get("mediation_adapter"));
        assertEquals(List.of("a.Failed", "b.Served"), info.extras.get("adapter_responses"));
        assertEquals("b.Served", info.extras.get("adapter_class"));
        assertEquals("ad", info.getAdObjectRef());
        // No response info: nothing recorded.
        AdRequestInfo other = new AdRequestInfo(AdSdk.GAM, new Object(), "unit-3");
        AdLoadTracker.reportResponse(null, other);
        // The extras map stays null, so it is only created once something is recorded.
        assertNull(other.extras);
    }

    @Test
    public void bannerListenersAreSwappedAndRestoredOnRelease() {
        // An empty subclass, used only for identity checks against what the view holds.
        AdListener appListener = new AdListener() {
        };
        AdView admob = new AdView(app);
        admob.setAdListener(appListener);
        AdMobBannerAdapter admobWrapper = new AdMobBannerAdapter(new AdEventReporter(), null, admob);
        // The AdMob wrapper installs its own forwardingListener on the view as soon as it is
        // constructed.
        assertSame(admobWrapper.forwardingListener, admob.getAdListener());
        admobWrapper.release();
        assertSame(appListener, admob.getAdListener());

        AdManagerAdView gam = new AdManagerAdView(app);
        gam.setAdListener(appListener);
        GamBannerAd gamWrapper = new GamBannerAd(new AdEventReporter(), null, gam);
        // For the GAM wrapper, only the replacement is checked: the view no longer holds the app's
        // listener.
        assertNotSame(appListener, gam.getAdListener());
        gamWrapper.release();
        assertSame(appListener, gam.getAdListener());
    }
}
