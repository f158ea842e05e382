package p.haeg.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mibefen.sdk.engine.MibeFen;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.Map;

/** Puts MibeFen's process-wide state back (tests share one process) and small helpers for its tests. */
final class MibeFenTestSupport {

    /**
     * A key initialize accepts, unlike "too-short", which fails with INVALID_API_KEY.
     */
    static final String KEY = "0123456789abcdef0123456789abcdef0123";

    private MibeFenTestSupport() {
    }

    /**
     * Tests share one process, so flags, static references, both registries and the integration
     * flag are all cleared here.
     */
    static void resetMibeFen() {
        MibeFen.initialized.set(false);
        MibeFen.initializing.set(false);
        MibeFen.contextRef = null;
        MibeFen.configuration = null;
        MibeFen.eventsBridge = null;
        MibeFen.adReferences.clearAll();
        MibeFen.adQualityManager.removeAllViews();
        MibeFen.adQualityManager.setMediationIntegrated(false);
    }

    /** Idles the main looper (where the background status arrives) until initializing ends. */
    static void awaitInitialization() throws InterruptedException {
        // Capped at 20 s and returns silently on timeout; callers assert the outcome afterwards.
        long end = System.currentTimeMillis() + 20_000;
        while (MibeFen.initializing.get() && System.currentTimeMillis() < end) {
            // The status is posted to the main looper, so idling it delivers the status; the sleep
            // gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A listener of an interface type that does nothing. */
    @SuppressWarnings("unchecked")
    static <T> T listenerOf(Class<T> type) {
        // equals and hashCode go by identity so the proxy works as a map key. Every other method
        // returns null, which throws NullPointerException for a method with a primitive return
        // type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null);
    }

    /** The wrapper a registry map holds for the ad, or null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object registered(Map<WeakReference<Object>, ? extends AdAdapter2> map, Object ad) {
        // The raw cast lets a map of any AdAdapter2 subtype be passed.
        return MibeFen.adReferences.findAdInMap((Map) map, ad);
    }
}
