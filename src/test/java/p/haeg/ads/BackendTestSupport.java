/*
 * Test helpers that put the generic, JSON and shared-resource services back into their first-start
 * state by writing private fields through reflection. They also wait on lists filled by
 * main-thread callbacks. resetServices depends on field names in those classes, so renaming one of
 * them there fails here at runtime with NoSuchFieldException.
 */
package p.haeg.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Puts the process-wide config services back to their first-start state (tests share one
 * process), and waits for statuses that arrive on the main thread.
 */
final class BackendTestSupport {

    private BackendTestSupport() {
    }

    static void resetServices() throws Exception {
        set(ServiceLocator.INSTANCE.getGenericService(), "configJson", new JSONObject());
        set(ServiceLocator.INSTANCE.getGenericService(), "domainsJson", new JSONObject());
        set(ServiceLocator.INSTANCE.getJsonService(), "config", new JSONObject());
        ((AtomicBoolean) get(ServiceLocator.INSTANCE.getJsonService(), "cacheValid")).set(true);
        ((AtomicBoolean) get(ServiceLocator.INSTANCE.getSharedResource(), "enabled")).set(true);
        set(ServiceLocator.INSTANCE.getSharedResource(), "wrapperScript", null);
        // All three services keep their endpoint under the same field name, configServiceParams,
        // so one loop sets the retry count of each to zero.
        for (Object service : new Object[]{ServiceLocator.INSTANCE.getGenericService(),
                ServiceLocator.INSTANCE.getJsonService(), ServiceLocator.INSTANCE.getSharedResource()}) {
            ((ConfigServiceParams) get(service, "configServiceParams")).getConfigEndPoint().retryCount = 0;
        }
    }

    /** Idles the main looper until the list has an entry or 20 s passed. */
    static <T> T awaitFirst(List<T> list) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (list.isEmpty() && System.currentTimeMillis() < end) {
            // Main-thread callbacks run only when the test idles the looper, and the short sleep
            // lets background work post them. After 20 s with no entry the method returns null.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return list.isEmpty() ? null : list.get(0);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // getDeclaredField sees only a class's own fields, so the search climbs superclasses until
        // the chain ends in null; fields declared in a parent class are found this way.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    private static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }
}
