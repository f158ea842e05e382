package com.mibefen.sdk.utils;

/**
 * How a cached reflection step reaches the next object: a plain field, an element of a
 * collection, map or array, the target of a proxy or reference, or a child view.
 */
public enum CachedFieldType {
    /**
     * REGULAR reads a field directly. The others first unwrap a container, reference or view.
     */
    REGULAR,
    COLLECTION,
    MAP_KEY,
    MAP_VALUE,
    OBJECT_ARRAY,
    PROXY,
    WEAKREFERENCE,
    ATOMICREFERENCE,
    CHILD_VIEW
}
