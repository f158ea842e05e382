/*
 * Keeps at most maxSize keys and drops the least recently accessed key once an insert pushes the
 * size past the limit. Every operation locks the single static PRESENT object, so all instances
 * share one lock.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class BoundedKeySet<K> {

	public static final Object PRESENT = new Object();
	public final int maxSize;
	final public LinkedHashMap<K, String> lmap;

	public BoundedKeySet(final int maxSize) {
		this.maxSize = maxSize;
		// With access order on, adding a key that is already present moves it to the newest end.
		// removeEldestEntry then evicts from the oldest end whenever a put leaves size() above
		// maxSize.
		this.lmap = new LinkedHashMap<K, String>(maxSize, 0.75f, true) {
			@Override
			public boolean removeEldestEntry(Map.Entry eldest) {
				return size() > maxSize;
			}
		};
	}

	public boolean containsKey(@NonNull K key) {
		try {
			synchronized (PRESENT) {
				return lmap.containsKey(key);
			}
		} catch (NullPointerException | IllegalStateException e) {
		}
		// Reached only after a caught exception, in which case the key is reported as present.
		return true;
	}

	public void addAll(K[] keys) {
		synchronized (PRESENT) {
			for (K key : keys) {
				lmap.put(key, "");
			}
		}
	}

	public void add(K key) {
		synchronized (PRESENT) {
			lmap.put(key, "");
		}
	}

	public void remove(K key) {
		try {
			synchronized (PRESENT) {
				lmap.remove(key);
			}
		} catch (IllegalStateException e) {
		}
	}

	public void clear() {
		synchronized (PRESENT) {
			lmap.clear();
		}
	}

}
