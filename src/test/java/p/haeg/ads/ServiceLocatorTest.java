package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;
import kotlinx.coroutines.Dispatchers;

/** Background initialisation as MibeFen.startBackgroundWork starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    /**
     * The API key set before initialisation; the failure case expects it to be stored as the
     * client's last key.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef0123";
    private final List<AdSdkProvider> statuses = new CopyOnWriteArrayList<>();
    /**
     * One entry per status callback, true when that callback ran on the main looper; entries are
     * added just before the matching entry in statuses.
     */
    private final List<Boolean> onMain = new CopyOnWriteArrayList<>();
    private BackendStandIn server;
    private LocalStorage storage;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes getInstance build a new storage for this test instead of
        // returning one left by an earlier test.
        LocalStorage.instance = null;
        storage = LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        SdkConstants.INSTANCE.setApiKey(KEY);
        BackendTestSupport.resetServices();
        server = new BackendStandIn().start();
        SdkConstants.backendUrl = server.base();
    }

    @After
    public void tearDown() {
        server.stop();
        SdkConstants.backendUrl = null;
    }

    private AdSdkProvider initialize() throws InterruptedException {
        // The callback notes its thread first and the status second, so onMain.get(0) belongs to
        // the status that awaitFirst returns.
        ServiceLocator.INSTANCE.initialize(Dispatchers.getIO(), Dispatchers.getMain(), status -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            statuses.add(status);
        });
        return BackendTestSupport.awaitFirst(statuses);
    }

    @Test
    public void standInUpNothingCachedSucceedsAndStoresTheThreeConfigs() throws Exception {
        assertEquals(AdSdkProvider.SUCCESS, initialize());
        assertTrue(onMain.get(0));

        // Each of the three downloads sets its own existence flag once stored; the default false
        // makes a missing flag fail the assert.
        for (String flag : new String[]{"ge_bl_exist", "ge_sdk_c_exist", "ge_sdk_w_exist"}) {
            assertTrue(flag, storage.getBoolean(flag, false));
        }
        assertTrue(storage.readFile("bl_ge.txt").contains("elpmaxe.dekcolb-da"));
        assertTrue(storage.readFile("sdk_c.json").contains("adSdks"));
        assertEquals(server.base() + "api/", ServiceLocator.INSTANCE.getGenericRegistry().getString("apiUrl", ""));
        assertTrue(ServiceLocator.INSTANCE.getJsonRegistry().getJsonObject("adSdks").has("admob"));
        assertTrue(ServiceLocator.INSTANCE.getGenericService().getDomainsJson().has("elpmaxe.ylno-troper"));
        assertTrue(ServiceLocator.INSTANCE.getSharedResource().getScript().contains("mibefenWrapper"));
        // The wrapper script is fetched exactly once during initialisation.
        assertEquals(1, server.received("/sdk/v1/sdk.min.js").size());
    }

    @Test
    public void standInDownNothingCachedFailsAndDeactivatesTheClient() throws Exception {
        server.stop();

        assertEquals(AdSdkProvider.FAILURE_AND_STOP, initialize());
        // The failure deactivates the client (the default true would hide a missing flag) and
        // keeps the key it failed with.
        assertFalse(storage.getBoolean("client_active", true));
        assertEquals(KEY, storage.getString("client_last_key", null));
    }

    @Test
    public void freshCacheSucceedsWithoutAnyRequest() throws Exception {
        // Each file is stored with its existence flag and its last-update key, the state a recent
        // successful run leaves behind.
        storage.markFileVerified("bl_ge.txt", "{\"apiUrl\":\"//cached/\",\"domains\":{}}", "ge_bl_exist", "bl_last_update");
        storage.markFileVerified("sdk_c.json", "{\"adSdks\":{\"gam\":{}}}", "ge_sdk_c_exist", "sdk_c_last_update");
        storage.markFileVerified("wrapper.js", "cached();", "ge_sdk_w_exist", "sdk_w_last_update");

        assertEquals(AdSdkProvider.SUCCESS, initialize());
        assertTrue(server.requests.isEmpty());
        assertEquals("//cached/", ServiceLocator.INSTANCE.getGenericRegistry().getString("apiUrl", ""));
        assertTrue(ServiceLocator.INSTANCE.getJsonRegistry().getJsonObject("adSdks").has("gam"));
    }
}
