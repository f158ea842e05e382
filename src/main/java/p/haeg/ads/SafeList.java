/*
 * List wrapper whose size, add, get and clear each lock on one static object, so calls on
 * different instances also wait for each other.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SafeList<T> {

    // Shared by every instance
    public static final Object LOCK = new Object();

    public int size() {
        synchronized (LOCK) {
            return items.size();
        }
    }

    public void add(@NonNull T item) {
        synchronized (LOCK) {
            items.add(item);
        }
    }

    @Nullable
    public T get(int index) {
        synchronized (LOCK) {
            // An index at or past the end returns null instead of throwing; a negative index still
            // reaches ArrayList.get, which throws.
            if (items.size() <= index) {
                return null;
            }
            return items.get(index);
        }
    }

    public final List<T> items = new ArrayList<>();

    public void clear() {
        synchronized (LOCK) {
            items.clear();
        }
    }
}
