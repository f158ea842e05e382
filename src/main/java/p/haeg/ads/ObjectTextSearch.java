package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * A reflection-based utility class for searching for specific string values nested inside Java objects.
 * Records the field path of every match and caches that path per scope.
 *
 * <p>Modes of operation:
 * <ul>
 *     <li><b>Scoped search with path tracking:</b> {@link #findFirstScoped} - searches within a known object and scope</li>
 *     <li><b>Scoped search with flag:</b> {@link #findFirstScopedWithFlag} - allows control over fallback to toString()</li>
 *     <li><b>Scoped multi-result search:</b> {@link #findAllInScope} - returns all matches, not just the first</li>
 *     <li><b>Limited search:</b> {@link #findFirstLimited} - first match with minimum length and maximum depth</li>
 * </ul>
 *
 * <p>Handles proxies, collections, maps, arrays, JSON objects and nested structures.
 */
public class ObjectTextSearch {

    /**
     * Shared by every search entry point; each scope maps to the field path of its last single
     * match, so a later search in that scope can follow the path instead of walking the whole
     * object graph.
     */
    public static final AdCache searchCache = new AdCache(SdkConstants.settings.getMaxCacheSize(), AdObjectType.getDefault());

    /**
     * Performs an optional warm-up operation; currently a no-op.
     */
    public static void warmUp() {
        // no-op
    }

    @Nullable
    public static AdResponse<String> findFirst(@Nullable Object obj, @Nullable String targetText, Integer maxDepth) {
        // An empty target would match every string, so null or empty input returns null before any
        // traversal.
        if (obj == null || TextUtils.isEmpty(targetText)) {
            return null;
        }
        // The target's own length is passed as the minimum, so no string shorter than the target
        // is looked at, since it could not contain it.
        return findFirstLimited(obj, targetText, targetText.length(), maxDepth);
    }

    /**
     * Searches for the first matching string inside the given object within a specific scope.
     *
     * @param scope      The scope of the object.
     * @param scopeCache The object to search.
     * @param targetText The string to find.
     * @return An {@link AdResponse} containing the matched string and field path, or {@code null}.
     */
    @Nullable
    public static AdResponse<String> findFirstScoped(@NonNull AdObjectType scope, @NonNull Object scopeCache, @NonNull String targetText, Integer maxDepth) {
        // The scope and object are declared non-null but still reach the null check in
        // findFirstInScope, which returns null for a null object.
        if (TextUtils.isEmpty(targetText)) {
            return null;
        }
        return findFirstInScope(scope, scopeCache, targetText, false, targetText.length(), maxDepth);
    }

    /**
     * Searches for the first matching string inside the given object within a specific scope,
     * with optional fallback to calling {@code toString()} on field values.
     *
     * @param scope        The scope of content.
     * @param scopeCache   The object to inspect.
     * @param targetText   The string to find.
     * @param checkToString Whether to fallback to {@code toString()} when field value is not a string.
     * @return An {@link AdResponse} with the result, or {@code null} if not found.
     */
    @Nullable
    public static AdResponse<String> findFirstScopedWithFlag(@NonNull AdObjectType scope, @NonNull Object scopeCache, @NonNull String targetText, boolean checkToString, Integer maxDepth) {
        if (TextUtils.isEmpty(targetText)) {
            return null;
        }
        return findFirstInScope(scope, scopeCache, targetText, checkToString, targetText.length(), maxDepth);
    }

    public static void findFirstAsync(AdObjectType scope, @Nullable Object obj, @Nullable String targetText, @Nullable Integer minLength, @Nullable Integer maxScanned, @NonNull Callback<AdResponse<String>> callback) {
        // Runs the search off the calling thread with toString fallback off; null minLength or
        // maxScanned fall back to the defaults in findFirstInScope.
        AppExecutor.getInstance().runInBackgroundWithCallback(new SafeCallable(() -> findFirstInScope(scope, obj, targetText, false, minLength, maxScanned)), callback);
    }

    /**
     * Searches for the first match within the provided object and scope.
     * Results are cached for future use.
     *
     * @param scope         Scope grouping.
     * @param obj           The root object to inspect.
     * @param targetText    The value to search for.
     * @param checkToString Whether to consider {@code toString()} results as valid.
     * @param minLength     Minimum length for matching values.
     * @param maxScanned    Maximum depth for field traversal.
     * @return An {@link AdResponse} if found, otherwise {@code null}.
     */
    @Nullable
    public static AdResponse<String> findFirstInScope(@NonNull AdObjectType scope, @Nullable Object obj, @Nullable String targetText, boolean checkToString, Integer minLength, Integer maxScanned) {
        if (obj == null || TextUtils.isEmpty(targetText)) return null;

        // First look into the cache
        if (searchCache.contains(scope)) {
            // A cached path for this scope is tried first; only when it yields no enabled holder
            // does the full reflective walk run.
            AdObjectHolder scoped = FieldMatcher.findMatch(scope, String.class, obj, searchCache, targetText, false);
            if (scoped.isEnabled()) {
                // The returned response carries an empty path string, and its last argument is the
                // cached path's size rather than a traversal depth.
                return new AdResponse<>((String) scoped.getAdObject(), "", scoped.getExtra(), (searchCache.get(scope)).size());
            }
        }
        // Holds objects already descended into so cycles end; it is capped at 2,000 entries and
        // cleared in finally so nothing outlives the call.
        final BoundedKeySet visited = new BoundedKeySet<>(2_000);
        try {
            // Only the target is lowercased here; each candidate is lowercased before contains, so
            // matching ignores case.
            String lowerText = targetText.toLowerCase();
            SafeStack<CachedField> reversePath = new SafeStack<>();
            HashSet<AdResponse<String>> accumulator = new HashSet<>();
            String path = "";

            // Defaults: the minimum length is the target's length and the depth limit is 50, so a
            // 6-character target skips strings under 6 characters.
            minLength = minLength != null ? minLength : targetText.length();
            maxScanned = maxScanned != null ? maxScanned : 50;
            // A limit of 1 stops the walk at the first match; the trailing 0 is the root depth.
            Set<AdResponse<String>> result = searchFields(obj, lowerText, checkToString, visited, reversePath, accumulator, path, minLength, maxScanned, 0, 1);

            if (!result.isEmpty()) {
                AdResponse<String> first = result.iterator().next();
                // Only the field path of the match is cached, not its text, so later calls re-read
                // the live value through that path.
                searchCache.put(scope, first.getNestedResult());
                return first;
            }
        } catch (IllegalAccessException e) {
            return null;
        } finally {
            visited.clear();
        }
        return null;
    }

    /**
     * Finds all string matches within an object under the given scope.
     * Checks the cache first.
     *
     * @param scope         The scope under which to collect results.
     * @param obj           The object to search.
     * @param targetText    The string to find.
     * @param minLength     Minimum length for matched strings.
     * @param maxScanned    Maximum recursion depth.
     * @return A set of {@link AdResponse} objects containing all found matches.
     */
    @NonNull
    public static Set<AdResponse<String>> findAllInScope(AdObjectType scope, @Nullable Object obj, @Nullable String targetText, Integer minLength, Integer maxScanned) {
        if (obj == null || TextUtils.isEmpty(targetText)) {
            return new HashSet<>();
        }

        // First look into the cache
        if (searchCache.contains(scope)) {
            // A cache hit gives just one result, so on that path this method returns a set of size
            // one, not every match.
            AdObjectHolder scoped = FieldMatcher.findMatch(scope, String.class, obj, searchCache, targetText, false);
            if (scoped.isEnabled()) {
                HashSet<AdResponse<String>> result = new HashSet<>();
                result.add(new AdResponse<>((String) scoped.getAdObject(), "", scoped.getExtra(), (searchCache.get(scope)).size()));
                return result;
            }
        }

        final BoundedKeySet visited = new BoundedKeySet<>(2_000);
        try {
            String lowerText = targetText.toLowerCase();
            boolean checkToString = false;
            SafeStack<CachedField> reversePath = new SafeStack<>();
            HashSet<AdResponse<String>> accumulator = new HashSet<>();
            String path = "";

            minLength = minLength != null ? minLength : targetText.length();
            maxScanned = maxScanned != null ? maxScanned : 50;
            // The limit of 1,000 collects nearly every match, bounded by depth and the visited
            // cap.
            Set<AdResponse<String>> result = searchFields(obj, lowerText, checkToString, visited, reversePath, accumulator, path, minLength, maxScanned, 0, 1000);

            if (!result.isEmpty()) {
                // A path is cached only when the match is unique; with several matches no single
                // path stands for the scope.
                if (result.size() == 1) {
                    AdResponse<String> first = result.iterator().next();
                    searchCache.put(scope, first.getNestedResult());
                }
                return result;
            }
        } catch (IllegalAccessException e) {
            return new HashSet<>();
        } finally {
            visited.clear();
        }
        return new HashSet<>();
    }

    /**
     * Recursive method to traverse and search string values in fields.
     *
     * @param obj          Object to inspect.
     * @param targetText   Value to search.
     * @param checkToString Whether to use {@code toString()} if not a string.
     * @param visited      Set of visited objects to avoid cycles.
     * @param reversePath  Stack representing the current path.
     * @param accumulator  Set of previously found results.
     * @param path         Human-readable path string.
     * @param minLength    Minimum length for matches.
     * @param maxScanned   Maximum recursion depth.
     * @param depth        Current recursion depth.
     * @param limit        Maximum number of results.
     * @return Set of {@link AdResponse} matches found so far.
     * @throws IllegalAccessException If reflection fails on inaccessible fields.
     */
    @NonNull
    public static Set<AdResponse<String>> searchFields(@NonNull Object obj, @NonNull String targetText, boolean checkToString, @NonNull BoundedKeySet<Object> visited, @NonNull SafeStack<CachedField> reversePath, @NonNull HashSet<AdResponse<String>> accumulator, @NonNull String path, int minLength, int maxScanned, int depth, int limit)
            throws IllegalAccessException {
        // maximum depth reached
        if (depth > maxScanned) {
            // The depth guard runs before the null check, and at the cutoff the object is also
            // removed from visited so it can be entered again by a shorter route.
            visited.remove(obj);
            // Every return pops once, balancing the push the caller made before recursing, so the
            // stack stays the path from root to the current object.
            reversePath.pop();
            return accumulator;
        }
        // result limit exceeded
        if (accumulator.size() > limit) {
            reversePath.pop();
            return accumulator;
        }
        // nothing to inspect
        if (obj == null) {
            reversePath.pop();
            return accumulator;
        }
        // The last argument is true only when depth is positive, so the root may be treated
        // differently from nested objects.
        Field[] fields = ReflectionUtils.getAllFields(obj, false, ReflectionUtils.isPositive(depth));

        // no fields to inspect
        if (fields.length < 1) {
            reversePath.pop();
            return accumulator;
        }

        for (Field field : fields) {
            Object fieldValue = ReflectionUtils.getFieldValue(obj, field);
            if (fieldValue == null) continue;

            try {
                // skip mismatches
                Class<?> fieldType = fieldValue.getClass();
                // Values of unsupported types, Context or Activity instances, and values already
                // visited are skipped; this keeps the walk from entering the Android UI graph or
                // looping.
                if (AdUtils2.isSupportedDifferentType(fieldType, String.class)
                        || ReflectionUtils.isContextOrActivity(fieldValue)
                        || visited.containsKey(fieldValue)) {
                    continue;
                }

                // check fields accordingly
                if (fieldValue instanceof Proxy) {
                    InvocationHandler invocationHandler = Proxy.getInvocationHandler(fieldValue);
                    // A proxy has no fields of interest, so the walk goes into its
                    // InvocationHandler, where a proxied object's state is held.
                    reversePath.push(new CachedField(field, CachedFieldType.PROXY));
                    Set<AdResponse<String>> result = searchFields(invocationHandler, targetText, checkToString, visited, reversePath, accumulator, path + "." + field.getName(), minLength, maxScanned, depth + 1, limit);
                    if (result.size() >= limit) return result;
                } else if (fieldValue instanceof Collection) {
                    if (((Collection<?>) fieldValue).isEmpty()) continue;
                    for (Object item : (Collection<?>) fieldValue) {
                        // String elements are matched directly and never recursed into; shorter
                        // ones are dropped before lowercasing.
                        if (item instanceof String) {
                            String stringItem = (String) item;
                            if (stringItem.length() < minLength) continue;
                            if (stringItem.toLowerCase().contains(targetText)) {
                                reversePath.push(new CachedField(field, CachedFieldType.COLLECTION));
                                // The response keeps the live reversePath instance, not a copy, so
                                // a snapshot may be needed if later pushes must not affect stored
                                // results.
                                accumulator.add(new AdResponse<>(stringItem, path + "." + field.getName(), reversePath, fieldValue, depth));
                                if (accumulator.size() >= limit) return accumulator;
                            }
                            continue;
                        }
                        if (item == null) continue;
                        // The collection itself goes into visited, not the element, so a second
                        // field holding the same collection is skipped.
                        visited.add(fieldValue);
                        reversePath.push(new CachedField(field, CachedFieldType.COLLECTION));
                        Set<AdResponse<String>> result = searchFields(item, targetText, checkToString, visited, reversePath, accumulator, path + "." + field.getName(), minLength, maxScanned, depth + 1, limit);
                        if (result.size() >= limit) return result;
                    }
                } else if (fieldValue instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) fieldValue).entrySet()) {
                        // String keys are matched like values; other non-null keys are searched
                        // recursively, and a null key is skipped but its value is still checked.
                        if (entry.getKey() instanceof String) {
                            String stringKey = (String) entry.getKey();
                            if (stringKey.length() >= minLength && stringKey.toLowerCase().contains(targetText)) {
                                reversePath.push(new CachedField(field, CachedFieldType.MAP_KEY));
                                accumulator.add(new AdResponse<>(stringKey, path + "." + field.getName(), reversePath, fieldValue, depth));
                                if (accumulator.size() >= limit) return accumulator;
                            }
                        } else if (entry.getKey() != null) {
                            visited.add(fieldValue);
                            reversePath.push(new CachedField(field, CachedFieldType.MAP_KEY));
                            Set<AdResponse<String>> result = searchFields(entry.getKey(), targetText, checkToString, visited, reversePath, accumulator, path + "." + field.getName(), minLength, maxScanned, depth + 1, limit);
                            if (result.size() >= limit) return result;
                        }

                        if (entry.getValue() == null)
                            continue;

                        if (entry.getValue() instanceof String) {
                            String stringValue = (String) entry.getValue();
                            if (stringValue.length() < minLength) continue;
                            if (stringValue.toLowerCase().contains(targetText)) {
                                reversePath.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                accumulator.add(new AdResponse<>(stringValue, path + "." + field.getName(), reversePath, fieldValue, depth));
                                if (accumulator.size() >= limit) return accumulator;
                            }
                        } else {
                            // A non-string value is first matched on its toString text whatever
                            // checkToString says, and is walked field by field only when that text
                            // does not match.
                            String stringValue = entry.getValue().toString();
                            if (stringValue.length() >= minLength && stringValue.toLowerCase().contains(targetText)) {
                                reversePath.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                accumulator.add(new AdResponse<>(stringValue, path + "." + field.getName(), reversePath, fieldValue, depth));
                                if (accumulator.size() >= limit) return accumulator;
                            } else {
                                visited.add(fieldValue);
                                reversePath.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                Set<AdResponse<String>> result = searchFields(entry.getValue(), targetText, checkToString, visited, reversePath, accumulator, path + "." + field.getName(), minLength, maxScanned, depth + 1, limit);
                                if (result.size() >= limit) return result;
                            }
                        }
                    }
                } else if (fieldValue instanceof Object[]) {
                    if (((Object[]) fieldValue).length < 1) continue;
                    for (Object item : (Object[]) fieldValue) {
                        if (item instanceof String) {
                            String stringItem = (String) item;
                            if (stringItem.length() < minLength) continue;
                            if (stringItem.toLowerCase().contains(targetText)) {
                                reversePath.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                accumulator.add(new AdResponse<>(stringItem, path + "." + field.getName(), reversePath, fieldValue, depth));
                                if (accumulator.size() >= limit) return accumulator;
                            }
                        } else if (item != null) {
                            visited.add(fieldValue);
                            reversePath.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                            Set<AdResponse<String>> result = searchFields(item, targetText, checkToString, visited, reversePath, accumulator, path + "." + field.getName(), minLength, maxScanned, depth + 1, limit);
                            if (result.size() >= limit) return result;
                        }
                    }
                } else if (fieldValue instanceof JSONObject) {
                    // All strings nested in the JSON are flattened and matched, recorded as a
                    // REGULAR field with the owning object as holder, not the JSON.
                    Set<String> set = new HashSet<>(JsonUtils.collectStrings((JSONObject) fieldValue));
                    for (String stringValue : set) {
                        if (stringValue.length() < minLength) continue;
                        if (stringValue.toLowerCase().contains(targetText)) {
                            reversePath.push(new CachedField(field, CachedFieldType.REGULAR));
                            accumulator.add(new AdResponse<>(stringValue, path + "." + field.getName(), reversePath, obj, depth));
                            if (accumulator.size() >= limit) return accumulator;
                        }
                    }
                } else if (fieldValue instanceof String) {
                    String stringValue = (String) fieldValue;
                    if (stringValue.length() < minLength) continue;
                    if (stringValue.toLowerCase().contains(targetText)) {
                        reversePath.push(new CachedField(field, CachedFieldType.REGULAR));
                        accumulator.add(new AdResponse<>(stringValue, path + "." + field.getName(), reversePath, obj, depth));
                        if (accumulator.size() >= limit) return accumulator;
                    }
                } else {
                    // The toString match here is case sensitive, since only the target was
                    // lowercased; the value is walked even after a match.
                    if (checkToString && fieldValue.toString().contains(targetText)) {
                        reversePath.push(new CachedField(field, CachedFieldType.REGULAR));
                        accumulator.add(new AdResponse<>(fieldValue.toString(), path + "." + field.getName(), reversePath, obj, depth));
                        if (accumulator.size() >= limit) return accumulator;
                    }
                    visited.add(fieldValue);
                    reversePath.push(new CachedField(field, CachedFieldType.REGULAR));
                    Set<AdResponse<String>> result = searchFields(fieldValue, targetText, checkToString, visited, reversePath, accumulator, path + "." + field.getName(), minLength, maxScanned, depth + 1, limit);
                    if (result.size() >= limit) return result;
                }
            } catch (Exception ignored) {
                //ignored
            }
        }
        // This pop balances the push made by the caller before it recursed into obj.
        reversePath.pop();
        return accumulator;
    }

    /**
     * Finds the first match in the object hierarchy.
     *
     * @param obj           Root object.
     * @param targetText    The string to search for.
     * @param minLength     Minimum required length for the match to be considered valid.
     * @param maxScanned    Maximum recursion depth.
     * @return An {@link AdResponse} containing the first matching string and field path, or {@code null} if no match is found.
     */
    @Nullable
    public static AdResponse<String> findFirstLimited(@Nullable Object obj, @Nullable String targetText, Integer minLength, Integer maxScanned) {
        if (obj == null || TextUtils.isEmpty(targetText)) {
            return null;
        }

        final BoundedKeySet visited = new BoundedKeySet<>(2_000);
        AdResponse<String> result = null;
        try {
            final String lowerText = targetText.toLowerCase();
            final boolean checkToString = false;
            final SafeStack<CachedField> reversePath = new SafeStack<>();
            final HashSet<AdResponse<String>> accumulator = new HashSet<>();
            final String path = "";
            minLength = minLength != null ? minLength : targetText.length();
            maxScanned = maxScanned != null ? maxScanned : 50;
            // Same walk as findFirstInScope but with no scope, so the cache is neither read nor
            // written.
            Set<AdResponse<String>> resultSet = searchFields(obj, lowerText, checkToString, visited, reversePath, accumulator, path, minLength, maxScanned, 0, 1);

            if (!resultSet.isEmpty()) {
                result = resultSet.iterator().next();
            }
        } catch (IllegalAccessException ignored) {
            //empty
        } finally {
            visited.clear();
        }
        return result;
    }

}
