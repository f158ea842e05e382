/*
 * Keeps CachedField stacks per AdObjectType in a map mirrored to LocalStorage under each type's
 * name. The constructor either removes the stored entries for the given types or loads them into
 * the map. put compares a new stack with the cached one and, on a change, store writes it to both
 * the map and LocalStorage.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCache {

    public final Map<AdObjectType, SafeStack<CachedField>> adMap = new HashMap<>();

    public AdCache(boolean preload, AdObjectType... adObjectType) {
        // With no types given, nothing is removed or loaded and the map starts empty.
        if (adObjectType.length < 1) {
            return;
        }
        if (preload){
            saveNames(adObjectType);
        } else {
            loadAds(adObjectType);
        }
    }

    // Stores the fields only when they differ from the cached ones
    public void put(AdObjectType adObjectType, @Nullable SafeStack<CachedField> adField) {
        // Null or empty stacks and the UNCACHEABLE type never replace a cached entry or reach
        // storage.
        if (adField == null || adField.isEmpty()) {
            return;
        }
        if (adObjectType == AdObjectType.UNCACHEABLE) {
            return;
        }

        if (adMap.containsKey(adObjectType)) {
            SafeStack<CachedField> currentList = adMap.get(adObjectType);
            // A cached stack of 2 and a new one of 3 is stored at once; equal sizes fall through
            // to an element-by-element equals check that stores on the first mismatch.
            if (currentList.size() != adField.size()) {
                store(adObjectType, adField);
            } else {
                for (int i = 0; i < currentList.size(); i++) {
                    if (!currentList.get(i).equals(adField.get(i))) {
                        store(adObjectType, adField);
                        return;
                    }
                }
            }
        } else {
            store(adObjectType, adField);
        }

    }

    public boolean contains(AdObjectType adObjectType) {
        return adMap.containsKey(adObjectType);
    }

    @Nullable
    public SafeStack<CachedField> get(AdObjectType adObjectType) {
        return adMap.get(adObjectType);
    }

    public final void saveNames(AdObjectType[] adObjectType) {
        List<String> nameToRemoveList = new ArrayList<>();
        for (AdObjectType adOjbectType : adObjectType) {
            if (LocalStorage.getExisting().contains(adOjbectType.name())) {
                nameToRemoveList.add(adOjbectType.name());
            }
        }

        String[] namesToRemove = new String[nameToRemoveList.size()];
        namesToRemove = nameToRemoveList.toArray(namesToRemove);
        LocalStorage.getExisting().removeAll(namesToRemove);
    }

    /**
     * Types with no entry in LocalStorage stay absent, so contains returns false for them.
     */
    public final void loadAds(AdObjectType... adObjectType) {
        for (AdObjectType type : adObjectType) {
            if (LocalStorage.getExisting().contains(type.name())) {
                adMap.put(type, LocalStorage.getExisting().getWrapper(type.name(), CachedField.class));
            }
        }
    }


    public final void store(AdObjectType adObjectType, @NonNull SafeStack<CachedField> adField){
        adMap.put(adObjectType, adField);
        LocalStorage.getExisting().putWrapper(adObjectType.name(), adField);
    }
}
