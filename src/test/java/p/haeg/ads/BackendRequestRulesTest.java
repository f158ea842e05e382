/*
 * Tests the backend request rules: which failed config requests are retried, how a POST body is
 * encoded and when it is too large to send, that an empty reply keeps its status, how long the
 * cached lists stay fresh, and how the SDK config reply is decoded. Before each test the
 * LocalStorage singleton and the services are reset and a fresh BackendStandIn is started, with
 * SdkConstants.backendUrl pointing at it. Tests drive AdRequestScheduler directly and read its
 * static pendingRequests map under syncLock, the same lock tearDown holds while clearing it.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;

/** The rules every backend request and config service rests on. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestRulesTest {

    private BackendStandIn server;
    private LocalStorage storage;

    @Before
    public void setUp() throws Exception {
        // The singleton field is nulled before getInstance so this test's storage is obtained for
        // the current Robolectric application and does not reuse one held from an earlier test.
        LocalStorage.instance = null;
        storage = LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        BackendTestSupport.resetServices();
        server = new BackendStandIn().start();
        SdkConstants.backendUrl = server.base();
    }

    @After
    public void tearDown() {
        server.stop();
        SdkConstants.backendUrl = null;
        // pendingRequests is static scheduler state, so a request kept for retry in one test would
        // still be in the map for the next test unless it is cleared here, under the lock the
        // tests also use to read it.
        synchronized (AdRequestScheduler.syncLock) {
            AdRequestScheduler.pendingRequests.clear();
        }
    }

    /**
     * Makes the SDK config endpoint answer with the given status and the body "error", sends one
     * ConfigRequest asynchronously and waits until its callback reports FAILURE. The 200 ms sleep
     * gives the scheduler time to update retryCount and pendingRequests after the callback has
     * fired, before the caller inspects the returned request.
     */
    private ConfigRequest failWith(int status) throws Exception {
        server.overrides.put("/api/sdk_config/android", new Object[]{status, "error"});
        List<OperationResult> results = new CopyOnWriteArrayList<>();
        ConfigRequest request = new ConfigRequest(new AdRequestData(false), null, (result, msg, data) -> results.add(result));
        AdRequestScheduler.getInstance().sendRequestAsync(request);
        assertEquals(OperationResult.FAILURE, BackendTestSupport.awaitFirst(results));
        Thread.sleep(200);
        return request;
    }

    @Test
    public void serverErrorsAreRetriedClientErrorsAreNot() throws Exception {
        // A 500 reply counts one retry and leaves the request in pendingRequests for a later retry
        // pass.
        ConfigRequest serverError = failWith(500);
        assertEquals(1, serverError.retryCount);
        synchronized (AdRequestScheduler.syncLock) {
            assertTrue(AdRequestScheduler.pendingRequests.containsValue(serverError));
        }

        // A 400 reply leaves retryCount at 0 and the request is not kept, so client errors are
        // never retried.
        ConfigRequest clientError = failWith(400);
        assertEquals(0, clientError.retryCount);
        synchronized (AdRequestScheduler.syncLock) {
            assertFalse(AdRequestScheduler.pendingRequests.containsValue(clientError));
        }
    }

    @Test
    public void aRequestRetriedWhileTheBackendIsDownStillReportsOnceItIsBack() throws Exception {
        // With the server stopped there is no response at all, not just an error status, and the
        // first attempt still ends in FAILURE.
        server.stop();
        List<OperationResult> results = new CopyOnWriteArrayList<>();
        ConfigRequest request = new ConfigRequest(new AdRequestData(false), null, (result, msg, data) -> results.add(result));
        AdRequestScheduler.getInstance().sendRequestAsync(request);
        assertEquals(OperationResult.FAILURE, BackendTestSupport.awaitFirst(results));

        // A retry pass that again gets no response keeps the request and its callback.
        results.clear();
        // call() runs one retry pass on demand. Its second failed attempt raises retryCount from 1
        // to 2, and the request's callback reports again.
        AdRequestScheduler.getInstance().retryTask.call();
        assertEquals(OperationResult.FAILURE, BackendTestSupport.awaitFirst(results));
        assertEquals(2, request.retryCount);

        server = new BackendStandIn().start();
        SdkConstants.backendUrl = server.base();
        results.clear();
        AdRequestScheduler.getInstance().retryTask.call();
        assertEquals(OperationResult.SUCCESS, BackendTestSupport.awaitFirst(results));
    }

    private ResponseHolder<Object> post(JSONObject body) throws Exception {
        AdRequest<Object> request = new AdRequest<>(HttpMethod.POST, "https:" + server.base() + "api/event", body,
                new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(String b, String url, Object parsed) {
                    }

                    @Override
                    public void onFailure(String url, int code, String b) {
                    }
                });
        return new HttpRequestTask<>(request, null).call();
    }

    @Test
    public void bodyGoesOutAsQueryStringAndOversizedBodiesStayLocal() throws Exception {
        assertEquals(200, post(new JSONObject().put("key", "a b").put("meta", new JSONObject().put("w", 1))).getStatusCode());
        BackendStandIn.Request received = server.received("/api/event").get(0);
        // Each JSON field becomes a form pair. Spaces are encoded as %20, not '+', and a nested
        // object is first written as JSON text and then percent-encoded, so {"w":1} becomes
        // %7B%22w%22%3A1%7D. form() decodes the value back to the same text.
        assertEquals("key=a%20b&meta=%7B%22w%22%3A1%7D", received.body);
        assertEquals("{\"w\":1}", received.form().get("meta"));

        // At req_limit (524288 characters of JSON text) nothing is sent: a local 413 without body.
        String big = String.join("", Collections.nCopies(524288, "x"));
        // The JSON text of {"html": big} is longer than the 524288 characters of the string alone,
        // because the key, quotes and braces add to it.
        ResponseHolder<Object> tooLarge = post(new JSONObject().put("html", big));
        assertEquals(413, tooLarge.getStatusCode());
        assertNull(tooLarge.getBody());
        // The server has seen only the first post, which shows the oversized body never left the
        // device.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void aReplyWithoutBodyKeepsItsStatusCode() throws Exception {
        // A 204 with an empty body must still give a holder that carries 204, not null.
        server.overrides.put("/api/event", new Object[]{204, ""});
        ResponseHolder<Object> noContent = post(new JSONObject().put("key", "a"));
        assertNotNull(noContent);
        assertEquals(204, noContent.getStatusCode());
    }

    @Test
    public void cachesAreFreshWithinTheirLifetime() {
        long now = System.currentTimeMillis();
        // The block list counts as fresh at 59 minutes old and stale at 61, so its lifetime
        // boundary lies between those two ages.
        storage.putLong("bl_last_update", now - 59 * 60_000L);
        assertTrue(ServiceLocator.INSTANCE.getGenericService().isCacheFresh());
        storage.putLong("bl_last_update", now - 61 * 60_000L);
        assertFalse(ServiceLocator.INSTANCE.getGenericService().isCacheFresh());

        // The shared resource counts as fresh at 2 days old and stale at 4, so its boundary lies
        // between 2 and 4 days.
        storage.putLong("sdk_w_last_update", now - 2 * 86_400_000L);
        assertTrue(ServiceLocator.INSTANCE.getSharedResource().isCacheFresh());
        storage.putLong("sdk_w_last_update", now - 4 * 86_400_000L);
        assertFalse(ServiceLocator.INSTANCE.getSharedResource().isCacheFresh());
    }

    @Test
    public void sdkConfigIsTheUrlEncodedJsonField() throws Exception {
        SdkConfigStore store = ServiceLocator.INSTANCE.getJsonService();
        // decodeRawData takes the "json" field of the reply and URL-decodes it into the returned
        // JSON text; afterwards the test expects sdk_last_version to hold "2.10.0". A reply
        // without a "json" field throws.
        assertEquals("{\"adSdks\":{\"max\":{}}}", store.decodeRawData("{\"json\":\"%7B%22adSdks%22%3A%7B%22max%22%3A%7B%7D%7D%7D\"}"));
        assertEquals("2.10.0", storage.getString("sdk_last_version", null));
        assertThrows(Exception.class, () -> store.decodeRawData("{\"other\":1}"));
    }
}
