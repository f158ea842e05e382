package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the URL strings (those containing "http") reachable from an object graph by reflection,
 * through {@link ObjectTextSearch}. Nothing is cached.
 */
public class ObjectResolver {

    /** Depth used when the caller gives none. */
    public static final int DEFAULT_DEPTH = 10;

    @NonNull
    public static Set<String> resolve(@Nullable Object root, @Nullable Integer maxDepth) {
        Set<String> urls = new HashSet<>();
        // A null root gives an empty set without any search.
        if (root == null) return urls;
        // Only strings containing "http" match. A null depth means DEFAULT_DEPTH, and UNCACHEABLE
        // keeps results out of any cache.
        for (AdResponse<String> response : ObjectTextSearch.findAllInScope(AdObjectType.UNCACHEABLE, root, "http", 8, maxDepth == null ? DEFAULT_DEPTH : maxDepth)) {
            // Null values are dropped, and repeated URLs collapse in the set.
            if (response.getValue() != null) urls.add(response.getValue());
        }
        return urls;
    }

    /** Resolves in the background; the callback gets the (possibly empty) set. */
    public static void findAsync(@Nullable Object root, @Nullable Integer maxDepth, @NonNull Callback<Set<String>> callback) {
        AppExecutor.getInstance().runInBackgroundWithCallback(new SafeCallable<>(() -> resolve(root, maxDepth)), callback);
    }

    public static void resolve(@Nullable Object root, @Nullable Integer maxDepth, @NonNull Callback<Set<String>> callback) {
        findAsync(root, maxDepth, callback);
    }

    public static void resolve(@Nullable Object root, @NonNull Callback<Set<String>> callback) {
        // Same as passing DEFAULT_DEPTH explicitly.
        findAsync(root, DEFAULT_DEPTH, callback);
    }

    public static void resolveUrls(@Nullable Object root, @Nullable Integer maxDepth, @NonNull Callback<Set<String>> callback) {
        findAsync(root, maxDepth, callback);
    }
}
