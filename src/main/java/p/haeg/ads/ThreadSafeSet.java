/*
 * Guards a HashSet with one lock so that add, contains and clear can be called from several
 * threads.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import java.util.HashSet;

public class ThreadSafeSet<T> {

	/**
	 * The lock is static, so all ThreadSafeSet instances synchronize on this one monitor.
	 */
	public static final Object lock = new Object();

	public final HashSet<T> items = new HashSet<>();

	public void add(@NonNull T item) {
		synchronized (lock) {
			items.add(item);
		}
	}

	public boolean contains(@NonNull T item) {
		synchronized (lock) {
			return items.contains(item);
		}
	}

	public void clear() {
		synchronized (lock) {
			items.clear();
		}
	}


}
