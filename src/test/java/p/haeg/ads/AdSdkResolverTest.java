/*
 * Tests how AdSdkResolver maps a mediator, here MAX, and an adapter class name or ad unit id to
 * the network that served an interstitial. The adapter registry comes from the backend's JSON. A
 * network switched off under "ad_supported" resolves to null, and an unknown adapter resolves to
 * NONE. The app's configuration can narrow the networks: by name, or by unit ids per format.
 * createInterstitial builds the served network's adapter and rewrites the request's network.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inmobi.ads.InMobiInterstitial;
import com.mibefen.sdk.configuration.AHSdkConfiguration;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn;

/** AdSdkResolver: which network served a mediated ad, from the adapter name the mediator reports. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkResolverTest {

    /**
     * Adapter class names as the mediator reports them; the resolver maps each to its network.
     */
    private static final String INMOBI_ADAPTER = "com.applovin.mediation.adapters.InMobiMediationAdapter";
    private static final String MINTEGRAL_ADAPTER = "com.applovin.mediation.adapters.MintegralMediationAdapter";

    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        // The SDK config's registry of adapter names per format comes from the backend stand-in.
        server = NetworkTestSupport.startBackend();
        // With no app configuration, no narrowing applies at the start of a test.
        MibeFen.configuration = null;
    }

    @After
    public void tearDown() {
        MibeFen.configuration = null;
        NetworkTestSupport.stopBackend(server);
    }

    /**
     * Resolves with MAX as mediator, outside mediation test mode, for interstitials; the string
     * may be an adapter name or a unit id.
     */
    private static AdSdk resolve(String adapterOrUnit) {
        return AdSdkResolver.resolveSdk(AdSdk.MAX, false, adapterOrUnit, AdFormat.INTERSTITIAL);
    }

    @Test
    public void theServedNetworkComesFromTheAdapterName() throws Exception {
        assertEquals(AdSdk.INMOBI, resolve(INMOBI_ADAPTER));
        assertEquals(AdSdk.MINTEGRAL, resolve(MINTEGRAL_ADAPTER));
        // An unrecognised adapter gives NONE, which differs from the null returned for a network
        // that is switched off.
        assertEquals(AdSdk.NONE, resolve("com.example.UnknownAdapter"));
        // A mediation test keeps the mediator's own network.
        assertEquals(AdSdk.MAX, AdSdkResolver.resolveSdk(AdSdk.MAX, true, INMOBI_ADAPTER, AdFormat.INTERSTITIAL));

        // The backend can switch a network off.
        ServiceLocator.INSTANCE.getJsonService().getJson().put("ad_supported", new JSONObject().put("inmobi", false));
        // Clearing the manager singleton makes it rebuild from the edited JSON; otherwise the
        // earlier view with InMobi enabled would be used.
        AdapterManager.instance = null;
        assertNull(resolve(INMOBI_ADAPTER));
    }

    @Test
    public void theAppsConfigurationNarrowsTheNetworks() {
        // Lists "unit-7" as a Mintegral interstitial unit.
        Map<AdFormat, List<String>> units = Collections.singletonMap(AdFormat.INTERSTITIAL, List.of("unit-7"));
        MibeFen.configuration = new AHSdkConfiguration("key")
                .setMonitoredAdNetworks(AdSdk.INMOBI)
                .setMonitoredSpecificAdNetworks(Collections.singletonMap(AdSdk.MINTEGRAL, units));

        // A listed unit id resolves to its network without any adapter name.
        assertEquals(AdSdk.MINTEGRAL, resolve("unit-7"));
        // InMobi is monitored by name, so its adapter name still resolves.
        assertEquals(AdSdk.INMOBI, resolve(INMOBI_ADAPTER));
        // Not monitored by name, and its interstitials are watched by unit id only.
        assertNull(resolve(MINTEGRAL_ADAPTER));
    }

    @Test
    public void theServedNetworksControllerIsBuiltAndTheRequestRecordsIt() {
        InMobiInterstitial ad = new InMobiInterstitial(RuntimeEnvironment.getApplication(), 5L, null);
        AdRequestInfo request = new AdRequestInfo(AdSdk.MAX, ad, "max-unit");

        // Builds the served network's controller: an InMobi adapter here. The request's network is
        // rewritten from MAX to INMOBI.
        AdAdapter served = AdSdkResolver.createInterstitial(AdSdk.MAX, false, INMOBI_ADAPTER, new AdEventReporter(), null, request, ad);

        assertTrue(served instanceof InMobiInterstitialAdapter);
        assertEquals(AdSdk.INMOBI, request.getSdk());
        // With an unrecognised adapter no controller is built.
        assertNull(AdSdkResolver.createInterstitial(AdSdk.MAX, false, "com.example.UnknownAdapter", new AdEventReporter(), null, request, ad));
    }
}
