package com.mibefen.sdk.configuration.model.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.List;
import java.util.Map;

/**
 * Gson model of one entry of the SDK config's "adapters" array: for one ad format, the adapter
 * names (class names or parts of them) each ad network's ads are served under,
 * e.g. {"format":"banner","adapters":{"applovin":["AppLovinAdapter"]}}.
 */
public class RefAdapterConfigDetails {

    public String format;
    public Map<String, List<String>> adapters;

    @Nullable
    public AdFormat getAdFormat() {
        for (AdFormat adFormat : AdFormat.values()) {
            // Underscores and case are ignored, so REWARDED_INTERSTITIAL matches
            // "rewardedinterstitial". A null format matches nothing, and the method returns null.
            if (adFormat.name().replace("_", "").equalsIgnoreCase(format)) {
                return adFormat;
            }
        }
        return null;
    }

    /** The network one of whose adapter names the given name contains; NONE if there is none. */
    @NonNull
    public AdSdk getAdSdkByAdapterName(@NonNull String adapterName) {
        if (adapters != null) {
            for (Map.Entry<String, List<String>> entry : adapters.entrySet()) {
                // Null lists and null or empty names are skipped. An empty name would match every
                // adapter name.
                if (entry.getValue() == null) continue;
                for (String name : entry.getValue()) {
                    if (name != null && !name.isEmpty() && adapterName.contains(name)) {
                        // The first match in map iteration order wins. For example,
                        // "com.applovin.mediation.adapters.AppLovinAdapter" contains
                        // "AppLovinAdapter" and gives AdSdk.valueFrom("applovin").
                        return AdSdk.valueFrom(entry.getKey());
                    }
                }
            }
        }
        return AdSdk.NONE;
    }
}
