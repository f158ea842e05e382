/*
 * Searches an object graph by reflection, depth first, for a JSONObject of at least a given size
 * that has every required key. searchJsonObject recurses through plain fields, weak references,
 * proxy handlers, collections, map values and object arrays. At each step it pushes a CachedField
 * onto a shared path stack and extends a dotted path string. findJsonObject stores the path of a
 * successful search in the static typeCache under its AdObjectType and, on later calls, first
 * tries that path through FieldMatcher before searching again; findJsonObjectDefault searches
 * without the cache.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

public class ReflectionJsonFinder {

    /**
     * Shared by all calls: maps each AdObjectType to the field path that last led to a match,
     * sized by SdkConstants and seeded with AdObjectType.defaultTypes().
     */
    public static final AdCache typeCache = new AdCache(SdkConstants.INSTANCE.getMaxCacheSize(), AdObjectType.defaultTypes());

    /**
     * Calling any static method triggers class initialization, so this builds typeCache before the
     * first search.
     */
    public static void warmUp() {
    }

    @Nullable
    public static JSONObject findJsonObject(@NonNull AdObjectType type, @Nullable Object parentInstance, Integer minLength, @Nullable String[] requiredKeys, @Nullable Integer maxDepth) {
        if (parentInstance == null) {
            return null;
        }

        final BoundedKeySet<Object> visited = new BoundedKeySet<>(2_000); // Tracks visited objects to avoid circular references
        try {
            // The cached path is tried first; if FieldMatcher's holder is not enabled, the full
            // search below runs and a success replaces the cached path.
            if (typeCache.contains(type)) {
                var cachedAdObjectHolder = FieldMatcher.findMatch(type, JSONObject.class, parentInstance, typeCache, null, true);
                if (cachedAdObjectHolder.isEnabled()){
                    return (JSONObject) cachedAdObjectHolder.getAdObject();
                }
            }
            SafeStack<CachedField> path = new SafeStack<>();
            // A null minLength means any size matches; a null maxDepth means a depth of 50.
            final AdResponse<JSONObject> result = searchJsonObject(parentInstance, minLength == null ? 0 : minLength, requiredKeys, visited, path, "", maxDepth == null ? 50 : maxDepth, 0);

            if (result != null) {
                // Only successful searches are cached; the stack then holds the fields leading
                // from parentInstance down to the match.
                typeCache.put(type, path);
                return result.getValue();
            }
        } catch (IllegalAccessException ignored) {
        } finally {
            // Runs on success, failure and exception alike, so the visited set never outlives the
            // call; an IllegalAccessException from the search ends in null.
            visited.clear();
        }
        return null;
    }

    @Nullable
    public static AdResponse<JSONObject> searchJsonObject(@NonNull Object parentInstance, int minLength, @Nullable String[] requiredKeys, @NonNull BoundedKeySet<Object> visited, @NonNull SafeStack<CachedField> path, @NonNull String pathString, int depth, int currentDepth) throws IllegalAccessException {
        Field[] fields = ReflectionUtils.getAllFields(parentInstance, true, ReflectionUtils.isPositive(currentDepth));
        if (fields.length < 1) {
            // This pop and the one at the end undo the entry the caller pushed before recursing,
            // so each branch that returns null leaves path as it was before that branch.
            path.pop();
            return null;
        }
        for (Field field : fields) {
            Object fieldObject = null;
            // getFieldValue sits outside the per-field try, so an IllegalAccessException here
            // leaves this level and is caught by the caller's try, or by the top-level method.
            fieldObject = ReflectionUtils.getFieldValue(parentInstance, field);
            if (fieldObject != null && !fieldObject.getClass().isEnum()) {
                // An exception while handling one field is swallowed, so the scan moves on to the
                // next field.
                try {
                    // Skips objects already descended into; JSONObjects, weak references and
                    // proxies are never added to visited.
                    if (visited.containsKey(fieldObject)) {
                        continue;
                    }
                    // Skips, without descending, any value for which
                    // AdUtils2.isSupportedDifferentType holds against String.
                    if (AdUtils2.isSupportedDifferentType(fieldObject.getClass(), String.class)) {
                        continue;
                    }
                    if (fieldObject instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) fieldObject;
                        if (matchesJson(jsonObject, minLength, requiredKeys)) {
                            path.push(new CachedField(field, CachedFieldType.REGULAR));
                            // The path string grows by "." plus the field name at each level, so a
                            // match in field b of the object held by field a reads ".a.b".
                            return new AdResponse<>(jsonObject, pathString + "." + field.getName(), fieldObject, currentDepth);
                        } else {
                            continue;
                        }
                    } else if (ReflectionUtils.isContextOrActivity(fieldObject)) {
                        continue;
                    } else if (fieldObject instanceof WeakReference) {
                        if (((WeakReference<?>) fieldObject).get() instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) ((WeakReference<?>) fieldObject).get();
                            if (matchesJson(jsonObject, minLength, requiredKeys)) {
                                path.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                                return new AdResponse<>(jsonObject, pathString + "." + field.getName(), fieldObject, currentDepth);

                            } else {
                                continue;
                            }
                        } else if (currentDepth + 1 < depth) {
                            path.push(new CachedField(field, CachedFieldType.WEAKREFERENCE));
                            AdResponse<JSONObject> result = searchJsonObject(((WeakReference<?>) fieldObject).get(), minLength, requiredKeys, visited, path, pathString + "." + field.getName(), depth, currentDepth + 1);
                            if (result != null) {
                                return result;
                            }
                            continue;
                        }
                    } else if (fieldObject instanceof Proxy) {
                        // The proxy is replaced by its InvocationHandler, whose fields are
                        // searched instead.
                        InvocationHandler handler = Proxy.getInvocationHandler(fieldObject);
                        if (currentDepth + 1 < depth) {
                            path.push(new CachedField(field, CachedFieldType.PROXY));
                            AdResponse<JSONObject> result = searchJsonObject((handler), minLength, requiredKeys, visited, path, pathString + "." + field.getName(), depth, currentDepth + 1);
                            if (result != null) {
                                return result;
                            }
                            continue;
                        }
                    } else if (fieldObject instanceof Collection<?>) {
                        // Elements are tried in order; a JSON element that fails matchesJson is
                        // skipped, and a failed recursion has already popped its COLLECTION entry
                        // before the next element pushes again. Only the collection goes into
                        // visited, not the element.
                        if (!((Collection<?>) fieldObject).isEmpty()) {
                            for (Object element : (Collection<?>) fieldObject) {
                                if (element instanceof JSONObject) {
                                    if (matchesJson((JSONObject) element, minLength, requiredKeys)) {
                                        path.push(new CachedField(field, CachedFieldType.COLLECTION));
                                        return new AdResponse<>((JSONObject) element, pathString + "." + field.getName(), fieldObject, currentDepth);
                                    }
                                } else if (element != null && currentDepth + 1 < depth) {
                                    path.push(new CachedField(field, CachedFieldType.COLLECTION));
                                    visited.add(fieldObject);
                                    AdResponse<JSONObject> result = searchJsonObject(element, minLength, requiredKeys, visited, path, pathString + "." + field.getName(), depth, currentDepth + 1);
                                    if (result != null) {
                                        return result;
                                    }
                                }
                            }
                            continue;
                        }
                        continue;
                    } else if (fieldObject instanceof Map<?, ?>) {
                        // Only values are examined, never keys; the map itself is added to visited
                        // before a value is searched.
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) fieldObject).entrySet()) {
                            if (entry.getValue() instanceof JSONObject) {
                                if (matchesJson((JSONObject) entry.getValue(), minLength, requiredKeys)) {
                                    path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                    return new AdResponse<>((JSONObject) entry.getValue(), pathString + "." + field.getName(), fieldObject, currentDepth);
                                }
                            } else if (entry.getValue() != null && currentDepth + 1 < depth) {
                                visited.add(fieldObject);
                                path.push(new CachedField(field, CachedFieldType.MAP_VALUE));
                                AdResponse<JSONObject> result = searchJsonObject(entry.getValue(), minLength, requiredKeys, visited, path, pathString + "." + field.getName(), depth, currentDepth + 1);
                                if (result != null) {
                                    return result;
                                }
                            }
                        }
                        continue;
                    } else if (fieldObject instanceof Object[]) {
                        // Elements are handled as for collections, and an empty array is skipped.
                        if (((Object[]) fieldObject).length >= 1) {
                            for (Object element : (Object[]) fieldObject) {
                                if (element instanceof JSONObject) {
                                    if (matchesJson((JSONObject) element, minLength, requiredKeys)) {
                                        path.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                        return new AdResponse<>((JSONObject) element, pathString + "." + field.getName(), fieldObject, currentDepth);
                                    }
                                    continue;
                                } else if (element != null && currentDepth + 1 < depth) {
                                    path.push(new CachedField(field, CachedFieldType.OBJECT_ARRAY));
                                    visited.add(fieldObject);
                                    AdResponse<JSONObject> result = searchJsonObject(element, minLength, requiredKeys, visited, path, pathString + "." + field.getName(), depth, currentDepth + 1);
                                    if (result != null) {
                                        return result;
                                    }
                                }
                            }
                            continue;
                        }
                        continue;
                    } else if (currentDepth + 1 < depth) {
                        visited.add(fieldObject);
                        path.push(new CachedField(field, CachedFieldType.REGULAR));
                        AdResponse<JSONObject> result = searchJsonObject(fieldObject, minLength, requiredKeys, visited, path, pathString + "." + field.getName(), depth, currentDepth + 1);
                        if (result != null) {
                            return result;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        path.pop();
        return null;
    }

    public static boolean matchesJson(@Nullable JSONObject jsonObject, int minLength, @Nullable String[] requiredKeys) {
        // Rejects null and objects with fewer than minLength entries; otherwise every requiredKeys
        // entry must be present, and a null or empty array leaves size alone to decide. Example:
        // minLength 2 with keys {"id"} rejects {"id":1} on size and {"a":1,"b":2} on the missing
        // key.
        boolean matches = true;
        if (jsonObject == null) {
            matches = false;
        } else if (jsonObject.length() < minLength) {
            matches = false;
        } else if (requiredKeys != null) {
            for (String key : requiredKeys) {
                if (!jsonObject.has(key)) {
                    matches = false;
                }
            }
        }
        return matches;
    }

    @Nullable
    public static JSONObject findJsonObjectDefault(@Nullable Object objectToScan, Integer minFieldCount, @Nullable String[] requiredKeys, @Nullable Integer depth) {
        if (objectToScan == null) {
            return null;
        }
        final BoundedKeySet<Object> visited = new BoundedKeySet<>(2_000); // Tracks visited objects to avoid circular references
        try {
            // Uses a throwaway path stack, so the route to the match is not kept, and typeCache is
            // neither read nor written; a null minFieldCount or depth defaults to 0 or 50.
            final AdResponse<JSONObject> result = searchJsonObject(objectToScan, minFieldCount == null ? 0 : minFieldCount, requiredKeys, visited, new SafeStack<>(), "", depth != null ? depth : 50, 0);

            if (result != null) {
                return result.getValue();
            }
        } catch (IllegalAccessException ignored) {
        } finally {
            visited.clear();
        }
        return null;
    }

}
