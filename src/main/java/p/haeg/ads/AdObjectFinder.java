/*
 * Finds an object of a requested class by walking an object graph through reflection, starting
 * from a given ad view or ad object. Three of the lookup methods first try a per-type field path
 * held in the shared static cache through FieldMatcher, and otherwise call searchFields, a
 * depth-first walk that records each field step in a stack. On a hit, that stack is stored in the
 * cache under the ad object type, so the next lookup for that type can try the stored path.
 * findAdObjectSimple never reads or writes the cache, and the async variants run a lookup on a
 * background executor and pass the result to a callback. collectMatchingObjects walks the graph in
 * a similar way but gathers every match instead of stopping at the first.
 */
package p.haeg.ads;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class AdObjectFinder {
    /**
     * Holds the field paths stored through cache.put under each AdObjectType; lookups read it
     * through contains and FieldMatcher.findMatch.
     */
    public static final AdCache cache;

    static {
        // Built once when the class is loaded, from the SDK config and the default object types.
        cache = new AdCache(SdkConstants.INSTANCE.getConfig(), AdObjectType.defaultTypes());

    }

    public static void init() {
        // Empty; calling it forces the static cache to initialize
    }

    /**
     * Runs findAdObjectOrNull in the background through AppExecutor, wrapped in SafeCallable, and
     * passes the result, which may be null, to callback; this path both reads and updates the
     * shared cache.
     */
    public static <T> void findAdObjectAsync(@NonNull AdObjectType adObjectType, @NonNull Class<T> clazz, @Nullable Object potentialAdView, Integer depth, @NonNull Callback<T> callback) {
        AppExecutor.getInstance().runInBackgroundWithCallback(new SafeCallable<>(() -> findAdObjectOrNull(adObjectType, clazz, potentialAdView, depth)), callback);
    }

    /**
     * Same as findAdObjectAsync but runs findAdObjectSimple, so the cache is neither read nor
     * updated.
     */
    public static <T> void findAdObjectAsyncNoVc(@NonNull Class<T> clazz, @Nullable Object potentialAdView, Integer depth, @NonNull Callback<T> callback) {
        AppExecutor.getInstance().runInBackgroundWithCallback(new SafeCallable<>(() -> findAdObjectSimple(clazz, potentialAdView, depth)), callback);
    }

    /**
     * Returns potentialAdView itself if it already is a clazz, else the object reached through the
     * cached path for adObjectType when FieldMatcher reports it enabled, else the first match of a
     * fresh depth-first search, with depth 50 when searchDepth is null. Classes in ignoreClassSet
     * go into closedSet before the search, so a field whose value has one of those classes is
     * skipped. A hit from the fresh search stores its field path in the cache; a miss returns
     * null.
     */
    @Nullable
    public static <T> T findAdObject(AdObjectType adObjectType, @NonNull Class<T> clazz, @Nullable Object potentialAdView, Class<?>[] ignoreClassSet, Integer searchDepth) {
        if (potentialAdView == null) {
            return null;
        }
        if (clazz.isInstance(potentialAdView)) {
            return (T) potentialAdView;
        }
        // The set records classes, not instances, so once a class has been entered, a later field
        // holding another object of the same class is skipped.
        BoundedKeySet<Class<?>> closedSet = new BoundedKeySet<Class<?>>(2000); // handles objects with loop backs

        if (cache.contains(adObjectType)) {
            // When isEnabled is false, the code falls through to the full search below.
            AdObjectHolder result = FieldMatcher.findMatch(adObjectType, clazz, potentialAdView, cache, null, false);
            if (result.isEnabled()) {
                return (T) result.getAdObject();
            }
        }

        closedSet.addAll(ignoreClassSet);

        String startPath = "";
        SafeStack<CachedField> fieldsHierarchyPath = new SafeStack<>();

        // handles objects with loop backs
        HashSet<Class<?>> currentHierarchyObjects = new HashSet<>();
        int finalSearchDepth;
        if (searchDepth != null) {
            finalSearchDepth = searchDepth;
        } else {
            finalSearchDepth = 50;
        }
        // The search starts at depth 0 with an empty path string and an empty stack; on a hit the
        // stack holds one CachedField for each step from potentialAdView down to the match.
        AdResponse<T> adResponse = searchFields(clazz, potentialAdView, closedSet, currentHierarchyObjects, fieldsHierarchyPath, startPath, finalSearchDepth, 0);
        closedSet.clear();
        if (adResponse != null) {
            // The stack is stored after searchFields pushed the final step, and it is what the
            // cache offers on the next lookup for adObjectType.
            cache.put(adObjectType, fieldsHierarchyPath);
            return adResponse.getValue();
        }

        return null;
    }

    /**
     * Same lookup as findAdObject without an ignore list: identity match, then the cached path,
     * then a fresh search with depth 50 when searchDepth is null, whose hit is stored in the
     * cache.
     */
    @Nullable
    public static <T> T findAdObjectOrNull(AdObjectType adObjectType, @NonNull Class<T> clazz, @Nullable Object potentialAdView, Integer searchDepth) {
        if (potentialAdView == null) {
            return null;
        }
        if (clazz.isInstance(potentialAdView)) {
            return (T) potentialAdView;
        }
        BoundedKeySet<Class<?>> closedSet = new BoundedKeySet<Class<?>>(2000); // handles objects with loop backs

        if (cache.contains(adObjectType)) {
            AdObjectHolder result = FieldMatcher.findMatch(adObjectType, clazz, potentialAdView, cache, null, false);
            if (result.isEnabled()) {
                return (T) result.getAdObject();
            }
        }

        String startPath = "";
        SafeStack<CachedField> fieldsHierarchyPath = new SafeStack<>();

        // handles objects with loop backs
        HashSet<Class<?>> currentHierarchyObjects = new HashSet<>();
        AdResponse<T> adResponse = searchFields(clazz, potentialAdView, closedSet, currentHierarchyObjects, fieldsHierarchyPath, startPath, searchDepth != null ? searchDepth : 50, 0);
        closedSet.clear();
        if (adResponse != null) {
            cache.put(adObjectType, fieldsHierarchyPath);
            return adResponse.getValue();
        }

        return null;
    }

    /**
     * Unlike findAdObjectOrNull, a search runs only when the cache has no entry for adObjectType.
     * If an entry exists but the cached path yields no enabled result, null is returned without
     * searching, so the stored path is not replaced here.
     */
    @Nullable
    public static <T> T findAdObjectCached(AdObjectType adObjectType, @NonNull Class<T> clazz, @Nullable Object potentialAdView, Integer searchDepth) {
        if (potentialAdView == null) {
            return null;
        }
        if (clazz.isInstance(potentialAdView)) {
            return (T) potentialAdView;
        }
        BoundedKeySet<Class<?>> closedSet = new BoundedKeySet<Class<?>>(2000); // handles objects with loop backs

        if (cache.contains(adObjectType)) {
            AdObjectHolder result = FieldMatcher.findMatch(adObjectType, clazz, potentialAdView, cache, null, false);
            if (result.isEnabled()) {
                return (T) result.getAdObject();
            }
        } else {
            String startPath = "";
            SafeStack<CachedField> fieldsHierarchyPath = new SafeStack<>();

            // handles objects with loop backs
            HashSet<Class<?>> currentHierarchyObjects = new HashSet<>();
            AdResponse<T> adResponse = searchFields(clazz, potentialAdView, closedSet, currentHierarchyObjects, fieldsHierarchyPath, startPath, searchDepth != null ? searchDepth : 50, 0);
            closedSet.clear();
            if (adResponse != null) {
                cache.put(adObjectType, fieldsHierarchyPath);
                return adResponse.getValue();
            }
        }


        return null;
    }


    /**
     * Uncached lookup: identity match, then a fresh depth-first search with depth 50 when
     * searchDepth is null. The path stack it builds is dropped, and nothing is read from or
     * written to the cache.
     */
    @Nullable
    public static <T> T findAdObjectSimple(@NonNull Class<T> clazz, @Nullable Object potentialAdView, Integer searchDepth) {
        if (potentialAdView == null) {
            return null;
        }
        if (clazz.isInstance(potentialAdView)) {
            return (T) potentialAdView;
        }
        BoundedKeySet<Class<?>> closedSet = new BoundedKeySet<Class<?>>(2000); // handles objects with loop backs


        String startPath = "";
        SafeStack<CachedField> fieldsHierarchyPath = new SafeStack<>();

        // handles objects with loop backs
        HashSet<Class<?>> currentHierarchyObjects = new HashSet<>();
        int finalSearchDepth;
        if (searchDepth != null) {
            finalSearchDepth = searchDepth;
        } else {
            finalSearchDepth = 50;
        }
        AdResponse<T> adResponse = searchFields(clazz, potentialAdView, closedSet, currentHierarchyObjects, fieldsHierarchyPath, startPath, finalSearchDepth, 0);
        closedSet.clear();
        if (adResponse != null) {
            return adResponse.getValue();
        }

        return null;
    }

    /**
     * Depth-first search over the fields of objectRef that returns the first value that is a
     * clazz, or null. Before each recursive call the caller pushes a CachedField tagged with how
     * the next object was reached, and a recursive call that returns null pops one entry, so on a
     * hit the stack lists the steps from the root to the match. With depth 3, calls at depths 0 to
     * 3 read fields and a call at depth 4 returns null at once. An exception while handling one
     * field is swallowed and the loop moves on to the next field.
     */
    @Nullable
    public static <T> AdResponse<T> searchFields(@NonNull Class<T> clazz, @NonNull Object objectRef, @NonNull BoundedKeySet<Class<?>> closedSet, @NonNull HashSet<Class<?>> openSet, @NonNull SafeStack<CachedField> fieldsHierarchyPath, @NonNull String startPath, int depth, int currentPositiveDepth) {
        if (currentPositiveDepth > depth) {
            // The class is unmarked because its contents were cut off by the limit rather than
            // searched, so another path may still enter it.
            closedSet.remove(objectRef.getClass());
            fieldsHierarchyPath.pop();
            return null;
        }

        Field[] allFields = ReflectionUtils.getAllFields(objectRef, true, ReflectionUtils.isPositive(currentPositiveDepth));

        // With no fields to read, the entry the caller pushed is popped; on the root call nothing
        // was pushed, and the catch ignores an EmptyStackException from an empty stack.
        if (allFields.length < 1) {
            try {
                fieldsHierarchyPath.pop();
            } catch (EmptyStackException ignored) {
            }
            return null;
        }

        for (Field field : allFields) {
            Object fieldObj = ReflectionUtils.getFieldValue(objectRef, field);
            if (fieldObj == null) continue;
            // Enum constants and values whose class AdUtils2.isSupportedType accepts are never
            // searched.
            if (fieldObj.getClass().isEnum()) continue;
            if (AdUtils2.isSupportedType(fieldObj.getClass())) {
                continue;
            }

            try {
                // The callers in this class pass a new empty openSet and nothing here adds to it,
                // so for them a field is skipped as soon as its value's class is in closedSet.
                if (closedSet.containsKey(fieldObj.getClass()) && !openSet.contains(fieldObj.getClass())) {
                    continue;
                }
                if (ReflectionUtils.isContextOrActivity(fieldObj)) continue;

                if (clazz.isInstance(fieldObj)) {
                    fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.REGULAR));
                    // The response carries the match, a dotted path of field names such as
                    // ".listener.ad", the object that held it (here the field value itself,
                    // elsewhere the collection, map, array, group or reference) and the depth it
                    // was found at.
                    return new AdResponse<>((T) fieldObj, startPath + "." + field.getName(), fieldObj, currentPositiveDepth);
                }

                // A dynamic proxy forwards its calls to its InvocationHandler, so the search goes
                // on in the handler one level deeper, recorded as a PROXY step.
                if (fieldObj instanceof Proxy) {
                    InvocationHandler invocationHandler = Proxy.getInvocationHandler(fieldObj);
                    fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.PROXY));
                    AdResponse<T> adResponse = searchFields(clazz, invocationHandler, closedSet, openSet, fieldsHierarchyPath, startPath + "." + field.getName(), depth, currentPositiveDepth + 1);
                    if (adResponse != null) {
                        return adResponse;
                    }
                } else {

                    // Each non-null child gets its own CHILD_VIEW push; a matching child is
                    // returned with the group as holder, else the child is searched one level
                    // deeper. A group matches none of the branches below, so after its children it
                    // is also searched through its own fields by the final else branch.
                    if (fieldObj instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) fieldObj;
                        if (viewGroup.getChildCount() > 0) {
                            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                                View childView = viewGroup.getChildAt(i);
                                if (childView == null) continue;
                                fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.CHILD_VIEW));
                                if (clazz.isInstance(childView)) {
                                    return new AdResponse<T>((T) childView, startPath + "." + field.getName(), fieldObj, currentPositiveDepth);
                                }
                                AdResponse<T> obj = searchFields(clazz, childView, closedSet, openSet, fieldsHierarchyPath, startPath + "." + field.getName(), depth, currentPositiveDepth + 1);
                                if (obj != null) {
                                    return obj;
                                }

                            }
                        }
                    }
                    // Elements are not checked against closedSet; each element that is not a leaf
                    // has its class added to closedSet and is searched one level deeper. For
                    // example, a list holding an adapter and then the ad searches the adapter
                    // first, and only when that fails is the ad returned, with the list as holder.
                    if (fieldObj instanceof Collection) {
                        if (((Collection<?>) fieldObj).isEmpty()) continue;
                        for (Object o : (((Collection<?>) fieldObj))) {
                            if (clazz.isInstance(o)) {
                                fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.COLLECTION));
                                return new AdResponse<T>((T) o, startPath + "." + field.getName(), fieldObj, currentPositiveDepth);
                            }
                            if (o == null) continue;
                            if (AdUtils2.isSupportedType(o.getClass())) {
                                continue;
                            }
                            closedSet.add(o.getClass());
                            fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.COLLECTION));
                            AdResponse<T> obj = searchFields(clazz, o, closedSet, openSet, fieldsHierarchyPath, startPath + "." + field.getName(), depth, currentPositiveDepth + 1);
                            if (obj != null) {
                                return obj;
                            }
                        }
                    } else if (fieldObj instanceof Map) {
                        // An empty map iterates zero times, so no size check is needed. For each
                        // entry the key is tested, then searched if it is non-null and not a leaf,
                        // and only then the value is tested and searched, as MAP_KEY or MAP_VALUE
                        // steps; a null or leaf value ends the entry after the key was handled.
                        for (Map.Entry<?, ?> o : ((Map<?, ?>) fieldObj).entrySet()) {
                            if (clazz.isInstance(o.getKey())) {
                                fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.MAP_KEY));
                                return new AdResponse<T>((T) o.getKey(), startPath + "." + field.getName(), fieldObj, currentPositiveDepth);
                            }
                            if (o.getKey() != null && !AdUtils2.isSupportedType(o.getKey().getClass())) {
                                closedSet.add(o.getKey().getClass());
                                fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.MAP_KEY));
                                AdResponse<T> obj = searchFields(clazz, o.getKey(), closedSet, openSet, fieldsHierarchyPath, startPath + "." + field.getName(), depth, currentPositiveDepth + 1);
                                if (obj != null) {
                                    return obj;
                                }
                            }
                            if (o.getValue() == null) continue;
                            if (AdUtils2.isSupportedType(o.getValue().getClass())) {
                                continue;
                            }
                            if (clazz.isInstance(o.getValue())) {
                                fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                return new AdResponse<T>((T) o.getValue(), startPath + "." + field.getName(), fieldObj, currentPositiveDepth);
                            }
                            closedSet.add(o.getValue().getClass());
                            fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                            AdResponse<T> objVal = searchFields(clazz, o.getValue(), closedSet, openSet, fieldsHierarchyPath, startPath + "." + field.getName(), depth, currentPositiveDepth + 1);
                            if (objVal != null) {
                                return objVal;
                            }
                        }
                    } else if (fieldObj instanceof Object[]) {
                        // Like a Collection, but only null and enum elements are skipped and
                        // isSupportedType is not consulted; primitive arrays are not Object[] and
                        // fall through to the final else branch.
                        if (((Object[]) fieldObj).length < 1) continue;
                        for (Object o : ((Object[]) fieldObj)) {
                            if (clazz.isInstance(o)) {
                                fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                return new AdResponse<T>((T) o, startPath + "." + field.getName(), fieldObj, currentPositiveDepth);
                            }
                            if (o == null) continue;
                            if (o.getClass().isEnum()) continue;
                            closedSet.add(o.getClass());
                            fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                            AdResponse<T> obj = searchFields(clazz, o, closedSet, openSet, fieldsHierarchyPath, startPath + "." + field.getName(), depth, currentPositiveDepth + 1);
                            if (obj != null) {
                                return obj;
                            }
                        }
                    } else if (fieldObj instanceof WeakReference<?> && clazz.isInstance(((WeakReference<?>) fieldObj).get())) {
                        fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                        return new AdResponse<T>((T) ((WeakReference<?>) fieldObj).get(), startPath + "." + field.getName(), fieldObj, currentPositiveDepth);
                    } else if (fieldObj instanceof AtomicReference<?> && clazz.isInstance(((AtomicReference<?>) fieldObj).get())) {
                        fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.ATOMICREFERENCE));
                        return new AdResponse<T>((T) ((AtomicReference<?>) fieldObj).get(), startPath + "." + field.getName(), fieldObj, currentPositiveDepth);
                    } else {
                        // The class is marked before descending, so later fields holding the same
                        // class are skipped, and the step is recorded as REGULAR.
                        closedSet.add(fieldObj.getClass());
                        fieldsHierarchyPath.push(new CachedField(field, CachedFieldType.REGULAR));
                        AdResponse<T> adResponse = searchFields(clazz, fieldObj, closedSet, openSet, fieldsHierarchyPath, startPath + "." + field.getName(), depth, currentPositiveDepth + 1);
                        if (adResponse != null) {
                            return adResponse;
                        }
                    }
                }

            } catch (Exception ignored) {
            }
        }
        // Nothing under objectRef matched, so the entry the caller pushed before this call is
        // popped.
        fieldsHierarchyPath.pop();
        return null;
    }

    /**
     * Gathers every object of targetClass reachable from viewGroup within maxDepth, where
     * searchFields stops at the first. The visited set lasts only for this call and is cleared in
     * finally. An IllegalAccessException that escapes the walk gives a new empty set rather than a
     * partial result.
     */
    @NonNull
    public static <T> Set<T> collectAdObjects(@NonNull Class<T> targetClass, @NonNull Object viewGroup, int maxDepth) {
        ThreadSafeSet<Object> visitedObjects = new ThreadSafeSet<>();
        try {
            return collectMatchingObjects(targetClass, viewGroup, visitedObjects, new HashSet<>(), 0, maxDepth);
        } catch (IllegalAccessException e) {
            return new HashSet<>();
        } finally {
            visitedObjects.clear();
        }
    }

    /**
     * Adds each match to matchingObjects and returns that same set; a matching value is added but
     * not entered. Recursion stops once currentDepth exceeds depth, a field value already in
     * visited is skipped, and an exception within one field is ignored so the walk goes on with
     * the next field. No path is recorded and the cache is not touched.
     */
    @NonNull
    public static <T> Set<T> collectMatchingObjects(@NonNull Class<T> targetClass, @NonNull Object objectRef, @NonNull ThreadSafeSet<Object> visited, @NonNull HashSet<T> matchingObjects, int currentDepth, int depth) throws IllegalAccessException {
        if (currentDepth > depth) {
            return matchingObjects;
        }
        Field[] allFields = ReflectionUtils.getAllFields(objectRef, true, ReflectionUtils.isPositive(currentDepth));

        if (allFields.length < 1) {
            return matchingObjects;
        }

        for (Field field : allFields) {
            Object fieldObj = ReflectionUtils.getFieldValue(objectRef, field);
            if (fieldObj == null) continue;

            try {
                if (visited.contains(fieldObj)) continue;
                if (AdUtils2.isSupportedType(fieldObj.getClass())) continue;
                if (ReflectionUtils.isContextOrActivity(fieldObj)) continue;

                if (targetClass.isInstance(fieldObj)) {
                    matchingObjects.add((T) fieldObj);
                } else {
                    if (fieldObj instanceof Proxy) {
                        InvocationHandler invocationHandler = Proxy.getInvocationHandler(fieldObj);
                        collectMatchingObjects(targetClass, invocationHandler, visited, matchingObjects, currentDepth + 1, depth);
                    } else {

                        if (fieldObj instanceof ViewGroup) {
                            ViewGroup vg = (ViewGroup) fieldObj;
                            // Only the direct children of a group are tested, without searching
                            // them deeper; the group itself then reaches the final else and its
                            // fields are walked.
                            if (vg.getChildCount() > 0) {
                                for (int i = 0; i < vg.getChildCount(); i++) {
                                    View childView = vg.getChildAt(i);
                                    if (targetClass.isInstance(childView)) {
                                        matchingObjects.add((T) childView);
                                    }
                                }
                            }
                        }
                        if (fieldObj instanceof Collection) {
                            // Skip large collections
                            if (((Collection<?>) fieldObj).size() > 30) {
                                // Marking the collection visited makes any later field that refers
                                // to the same instance skip it at once; for example, a list of 31
                                // elements is skipped, while one of 30 is walked.
                                visited.add(fieldObj);
                                continue;
                            }

                            for (Object o : (((Collection<?>) fieldObj))) {
                                if (targetClass.isInstance(o)) {
                                    matchingObjects.add((T) o);
                                    continue;
                                }
                                if (o == null) continue;
                                visited.add(o);
                                collectMatchingObjects(targetClass, o, visited, matchingObjects, currentDepth + 1, depth);
                            }
                        } else if (fieldObj instanceof Map) {
                            // Skip large maps
                            if (((Map<?, ?>) fieldObj).size() > 30) {
                                visited.add(fieldObj);
                                continue;
                            }

                            // A key that does not match is walked one level deeper without being
                            // marked visited, while a value is marked visited before it is walked.
                            for (Map.Entry<?, ?> o : ((Map<?, ?>) fieldObj).entrySet()) {
                                if (targetClass.isInstance(o.getKey())) {
                                    matchingObjects.add((T) o.getKey());
                                } else {
                                    collectMatchingObjects(targetClass, o.getKey(), visited, matchingObjects, currentDepth + 1, depth);
                                }
                                if (targetClass.isInstance(o.getValue())) {
                                    matchingObjects.add((T) o.getValue());
                                    continue;
                                }
                                if (o.getValue() == null) continue;
                                visited.add(o.getValue());
                                collectMatchingObjects(targetClass, o.getValue(), visited, matchingObjects, currentDepth + 1, depth);
                            }
                        } else if (fieldObj instanceof Object[]) {
                            // Skip large arrays
                            if (((Object[]) fieldObj).length > 30) {
                                visited.add(fieldObj);
                                continue;
                            }

                            for (Object o : ((Object[]) fieldObj)) {
                                if (targetClass.isInstance(o)) {
                                    matchingObjects.add((T) o);
                                } else if (o != null) {
                                    visited.add(o);
                                    collectMatchingObjects(targetClass, o, visited, matchingObjects, currentDepth + 1, depth);
                                }
                            }
                        } else if (fieldObj instanceof WeakReference<?> && targetClass.isInstance(((WeakReference<?>) fieldObj).get())) {
                            matchingObjects.add((T) ((WeakReference<?>) fieldObj).get());
                        } else {
                            visited.add(fieldObj.getClass());
                            collectMatchingObjects(targetClass, fieldObj, visited, matchingObjects, currentDepth + 1, depth);
                        }
                    }
                }

            } catch (Exception ignored) {
            }
        }
        return matchingObjects;
    }
}
