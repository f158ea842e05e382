/*
 * Walks an object graph by reflection along a chain of CachedField steps kept in an AdCache per
 * AdObjectType. It looks for a value of targetClass; when innerString is given and the value is a
 * String, the value must also contain that text, ignoring case. findMatch chooses between two
 * walks: findMatchInChain scans every field of each object and records each matched Field in its
 * step, while findMatchInChainLazy reads those recorded Fields directly. Container steps recurse
 * on the remaining steps for each element or referent and return the first enabled holder. A
 * failed walk or an exception gives a disabled AdObjectHolder around the object the walk started
 * from.
 */
package p.haeg.ads;

import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class FieldMatcher {

    /**
     * An empty or missing chain returns a disabled holder around startObject. A chain whose
     * entries all have a resolved Field takes the lazy path, which uses stored Fields instead of
     * rescanning.
     */
    @NonNull
    public static AdObjectHolder findMatch(@NonNull AdObjectType type, @NonNull Class<?> targetClass, @NonNull Object startObject, @NonNull AdCache cache, String innerString, boolean visibilityCheck) {
        SafeStack<CachedField> fieldChain = cache.get(type);
        if (fieldChain != null && !fieldChain.isEmpty()) {
            if (!TextUtils.isEmpty(innerString)) {
                // Lowercased once here; the walks lowercase only the candidate String, so anyone
                // calling a walk directly must pass innerString already in lowercase.
                innerString = innerString.toLowerCase();
            }
            if (isStrictChain(fieldChain)) {
                return findMatchInChainLazy(type, targetClass, startObject, innerString, fieldChain, false);
            } else {
                return findMatchInChain(type, targetClass, startObject, cache, fieldChain, innerString, visibilityCheck);
            }
        }
        return new AdObjectHolder(false, type, startObject);
    }

    /**
     * For each step, the fields of the current object are scanned in getAllFields order, and the
     * first field the step matches is used. Example: two REGULAR steps starting at object A read
     * the matched field of A, then the matched field of that value, and finally test the result
     * against targetClass. A step that matches no field leaves currentObject unchanged, so the
     * next step is tried on the same object.
     */
    @NonNull
    public static AdObjectHolder findMatchInChain(@NonNull AdObjectType type, @NonNull Class<?> targetClass, @NonNull Object startObject, @NonNull AdCache cache, @NonNull SafeStack<CachedField> fieldChain, String innerString, boolean visibilityCheck) {
        Object currentObject = startObject;

        try {
            for (int i = 0; i < fieldChain.size(); i++) {
                CachedField cachedField = fieldChain.get(i);

                // Fields are read again on each step because the object, and so its class, changes
                // as the walk descends.
                Field[] allFields = ReflectionUtils.getAllFields(currentObject, visibilityCheck, false);

                boolean found = false;

                for (Field field : allFields) {
                    // Fields with an empty name are never compared against the step.
                    if (TextUtils.isEmpty(field.getName())) continue;
                    if (cachedField.matchesField(field)) {
                        // Stores the resolved Field; once every step has one, isStrictChain is true
                        // for this chain on later calls and sends them to the lazy path.
                        cachedField.setField(field);
                        // subStack holds the same CachedField objects as the tail of the chain, so
                        // Fields matched during recursion are recorded in the shared chain too.
                        SafeStack<CachedField> subStack = new SafeStack<>();
                        switch (cachedField.getCachedType()) {
                            case REGULAR:
                                // Descent stops at a MessageQueue; this disabled holder wraps the
                                // queue rather than startObject.
                                if (currentObject instanceof MessageQueue) {
                                    return new AdObjectHolder(false, type, currentObject);
                                }
                                currentObject = ReflectionUtils.getFieldValue(currentObject, field);
                                found = true;
                                break;
                            case COLLECTION:
                                Collection<?> collection = (Collection<?>) ReflectionUtils.getFieldValue(currentObject, field);
                                if (collection != null) {
                                    // Each element is walked with only the steps after this one,
                                    // and the first enabled result returns at once with the
                                    // collection as its extra.
                                    subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                                    for (Object collectionObject : collection) {
                                        AdObjectHolder item = findMatchInChain(type, targetClass, collectionObject, cache, subStack, innerString, visibilityCheck);
                                        if (item.isEnabled()) {
                                            item.setExtra(collection);
                                            return item;
                                        }
                                    }
                                    // When no element matches, the walk moves to the next step
                                    // with currentObject still the object that holds the
                                    // collection; the other container cases behave the same way.
                                    found = true;
                                }
                                break;
                            case CHILD_VIEW:
                                // The cast requires the field to hold a ViewGroup; null children
                                // are skipped.
                                ViewGroup foundView = (ViewGroup) ReflectionUtils.getFieldValue(currentObject, field);
                                if (foundView != null) {
                                    subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                                    for (int k = 0; k < foundView.getChildCount(); k++) {
                                        View childView = foundView.getChildAt(k);
                                        if (childView != null) {
                                            AdObjectHolder item = findMatchInChain(type, targetClass, childView, cache, subStack, innerString, visibilityCheck);
                                            if (item.isEnabled()) {
                                                // Here the extra is the returned holder itself, as
                                                // it also is for arrays below.
                                                item.setExtra(item);
                                                return item;
                                            }
                                        }
                                    }
                                    found = true;
                                }
                                break;
                            case OBJECT_ARRAY:
                                Object[] array = (Object[]) ReflectionUtils.getFieldValue(currentObject, field);
                                if (array != null) {
                                    subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                                    for (Object arrayObject : array) {
                                        AdObjectHolder item = findMatchInChain(type, targetClass, arrayObject, cache, subStack, innerString, visibilityCheck);
                                        if (item.isEnabled()) {
                                            item.setExtra(item);
                                            return item;
                                        }
                                    }
                                    found = true;
                                }
                                break;
                            case MAP_KEY:
                                Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getFieldValue(currentObject, field);
                                if (map != null) {
                                    subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                                    // Map steps walk either the key (MAP_KEY) or the value
                                    // (MAP_VALUE) of each entry, with the map as the extra.
                                    for (Object key : map.entrySet()) {
                                        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) key;
                                        AdObjectHolder item = findMatchInChain(type, targetClass, entry.getKey(), cache, subStack, innerString, visibilityCheck);
                                        if (item.isEnabled()) {
                                            item.setExtra(map);
                                            return item;
                                        }
                                    }
                                    found = true;
                                }
                                break;
                            case MAP_VALUE:
                                Map<?, ?> map2 = (Map<?, ?>) ReflectionUtils.getFieldValue(currentObject, field);
                                if (map2 != null) {
                                    subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                                    for (Object key : map2.entrySet()) {
                                        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) key;
                                        AdObjectHolder item = findMatchInChain(type, targetClass, entry.getValue(), cache, subStack, innerString, visibilityCheck);
                                        if (item.isEnabled()) {
                                            item.setExtra(map2);
                                            return item;
                                        }
                                    }
                                    found = true;
                                }
                                break;
                            case PROXY:
                                Proxy proxy = (Proxy) ReflectionUtils.getFieldValue(currentObject, field);
                                if (proxy != null) {
                                    subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                                    // The proxy's InvocationHandler, not the proxy itself, is
                                    // walked with the remaining steps, and on success the object
                                    // owning the proxy field becomes the extra.
                                    AdObjectHolder item = findMatchInChain(type, targetClass, Proxy.getInvocationHandler(proxy), cache, subStack, innerString, visibilityCheck);
                                    if (item.isEnabled()) {
                                        item.setExtra(currentObject);
                                        return item;
                                    }
                                    found = true;
                                }
                                break;
                            case WEAKREFERENCE:
                                WeakReference<?> weak = (WeakReference<?>) ReflectionUtils.getFieldValue(currentObject, field);
                                // A cleared reference counts as missing, just like a null
                                // container; on success the owner of the reference field becomes
                                // the extra.
                                if (weak != null && weak.get() != null) {
                                    subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                                    AdObjectHolder item = findMatchInChain(type, targetClass, weak.get(), cache, subStack, innerString, visibilityCheck);
                                    if (item.isEnabled()) {
                                        item.setExtra(currentObject);
                                        return item;
                                    }
                                    found = true;
                                }
                                break;
                            case ATOMICREFERENCE:
                                AtomicReference<?> atomic = (AtomicReference<?>) ReflectionUtils.getFieldValue(currentObject, field);
                                if (atomic != null && atomic.get() != null) {
                                    subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                                    AdObjectHolder item = findMatchInChain(type, targetClass, atomic.get(), cache, subStack, innerString, visibilityCheck);
                                    if (item.isEnabled()) {
                                        item.setExtra(currentObject);
                                        return item;
                                    }
                                    found = true;
                                }
                                break;
                            // Other step types accept the matched field but do not move
                            // currentObject.
                            default:
                                found = true;
                                break;
                        }
                        if (found) {
                            break;
                        }
                        // The container was missing: drop the current object and keep scanning the fields
                        currentObject = null;
                    }
                }
            }
            // isInstance is false for null, so a walk that dropped its object always ends
            // disabled.
            if (targetClass.isInstance(currentObject)) {
                // Example: innerString "abc" accepts the String "xxABCyy" because "xxabcyy"
                // contains it. A non-String value of targetClass passes without the text test, and
                // a null innerString accepts any instance.
                if (innerString != null && currentObject instanceof String) {
                    String processedString = ((String) currentObject).toLowerCase();
                    if (processedString.contains(innerString)) {
                        return new AdObjectHolder(true, type, currentObject);
                    }
                } else {
                    return new AdObjectHolder(true, type, currentObject);
                }
            }

        } catch (Exception exception) {
            //we dont care about exceptions in this case
        }

        // This fallback reports startObject, so in recursion the caller gets back the element it
        // tried.
        return new AdObjectHolder(false, type, startObject);

    }

    /**
     * Runs the same walk as findMatchInChain, but each step uses its recorded Field directly, with
     * no field scan and no matchesField check. The loop ends as soon as currentObject becomes
     * null. A null or cleared container sets it to null, so that walk fails.
     */
    @NonNull
    public static AdObjectHolder findMatchInChainLazy(@NonNull AdObjectType type, @NonNull Class<?> targetClass, @NonNull Object startObject, String innerString, @NonNull SafeStack<CachedField> fieldChain, boolean validate) {
        Object currentObject = startObject;

        try {
            for (int i = 0; i < fieldChain.size() && currentObject != null; i++) {
                Field field = fieldChain.get(i).getField();
                CachedFieldType fieldType = fieldChain.get(i).getCachedType();

                SafeStack<CachedField> subStack = new SafeStack<>();
                switch (fieldType) {
                    case REGULAR:
                        if (currentObject instanceof MessageQueue) {
                            return new AdObjectHolder(false, type, currentObject);
                        }
                        currentObject = ReflectionUtils.getFieldValue(currentObject, field);
                        break;
                    case COLLECTION:
                        Collection<?> collection = (Collection<?>) ReflectionUtils.getFieldValue(currentObject, field);
                        if (collection != null) {
                            subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                            // Unlike the scanning walk, no extra is set here, so the holder keeps
                            // whatever the inner call set.
                            for (Object collectionObject : collection) {
                                AdObjectHolder item = findMatchInChainLazy(type, targetClass, collectionObject, innerString, subStack, true);
                                if (item.isEnabled()) {
                                    return item;
                                }
                            }
                        } else {
                            currentObject = null;
                        }
                        break;
                    case CHILD_VIEW:
                        ViewGroup foundView = (ViewGroup) ReflectionUtils.getFieldValue(currentObject, field);
                        if (foundView != null) {
                            subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                            for (int k = 0; k < foundView.getChildCount(); k++) {
                                View childView = foundView.getChildAt(k);
                                if (childView != null) {
                                    AdObjectHolder item = findMatchInChainLazy(type, targetClass, childView, innerString, subStack, true);
                                    if (item.isEnabled()) {
                                        item.setExtra(item);
                                        return item;
                                    }
                                }
                            }
                        } else {
                            currentObject = null;
                        }
                        break;
                    case OBJECT_ARRAY:
                        Object[] array = (Object[]) ReflectionUtils.getFieldValue(currentObject, field);
                        if (array != null) {
                            subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                            for (Object arrayObject : array) {
                                AdObjectHolder item = findMatchInChainLazy(type, targetClass, arrayObject, innerString, subStack, true);
                                if (item.isEnabled()) {
                                    // For arrays this walk sets the array itself as the extra,
                                    // whereas the scanning walk sets the holder.
                                    item.setExtra(array);
                                    return item;
                                }
                            }
                        } else {
                            currentObject = null;
                        }
                        break;
                    case MAP_KEY:
                        Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getFieldValue(currentObject, field);
                        if (map != null) {
                            subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                            for (Object key : map.entrySet()) {
                                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) key;
                                AdObjectHolder item = findMatchInChainLazy(type, targetClass, entry.getKey(), innerString, subStack, true);
                                if (item.isEnabled()) {
                                    item.setExtra(map);
                                    return item;
                                }
                            }
                        } else {
                            currentObject = null;
                        }
                        break;
                    case MAP_VALUE:
                        Map<?, ?> map2 = (Map<?, ?>) ReflectionUtils.getFieldValue(currentObject, field);
                        if (map2 != null) {
                            subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                            for (Object key : map2.entrySet()) {
                                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) key;
                                AdObjectHolder item = findMatchInChainLazy(type, targetClass, entry.getValue(), innerString, subStack, true);
                                if (item.isEnabled()) {
                                    item.setExtra(map2);
                                    return item;
                                }
                            }
                        } else {
                            currentObject = null;
                        }
                        break;
                    case PROXY:
                        Proxy proxy = (Proxy) ReflectionUtils.getFieldValue(currentObject, field);
                        if (proxy != null) {
                            subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                            // Referent and proxy steps recurse with validate false, element steps
                            // with true.
                            AdObjectHolder item = findMatchInChainLazy(type, targetClass, Proxy.getInvocationHandler(proxy), innerString, subStack, false);
                            if (item.isEnabled()) {
                                item.setExtra(currentObject);
                                return item;
                            }
                        } else {
                            currentObject = null;
                        }
                        break;
                    case WEAKREFERENCE:
                        WeakReference<?> weak = (WeakReference<?>) ReflectionUtils.getFieldValue(currentObject, field);
                        if (weak != null && weak.get() != null) {
                            subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                            AdObjectHolder item = findMatchInChainLazy(type, targetClass, weak.get(), innerString, subStack, false);
                            if (item.isEnabled()) {
                                item.setExtra(currentObject);
                                return item;
                            }
                        } else {
                            currentObject = null;
                        }
                        break;
                    case ATOMICREFERENCE:
                        AtomicReference<?> atomic = (AtomicReference<?>) ReflectionUtils.getFieldValue(currentObject, field);
                        if (atomic != null && atomic.get() != null) {
                            subStack.addAll(fieldChain.subList(i + 1, fieldChain.size()));
                            AdObjectHolder item = findMatchInChainLazy(type, targetClass, atomic.get(), innerString, subStack, false);
                            if (item.isEnabled()) {
                                item.setExtra(currentObject);
                                return item;
                            }
                        } else {
                            currentObject = null;
                        }
                        break;
                    default:
                        break;
                }
            }
            // As in findMatchInChain, a String value must also contain innerString, ignoring case.
            if (targetClass.isInstance(currentObject) && (innerString == null || !(currentObject instanceof String) || ((String) currentObject).toLowerCase().contains(innerString))) {
                return new AdObjectHolder(true, type, currentObject);
            }

        } catch (Exception exception) {
            //we dont care about exceptions in this case
        }

        return new AdObjectHolder(false, type, startObject);
    }

    /**
     * True only for a non-empty chain whose steps all have their Field resolved.
     */
    public static boolean isStrictChain(@Nullable SafeStack<CachedField> chain) {
        if (chain == null || chain.isEmpty()) {
            return false;
        }
        for (int i = 0; i < chain.size(); i++) {
            // One step without a Field is enough to send the whole chain to the scanning walk,
            // which fills in the Fields it matches.
            if (!chain.get(i).hasField()) {
                return false;
            }
        }
        return true;
    }

}
