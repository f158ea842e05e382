package com.mibefen.sdk.adapter;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;

import java.util.Map;

import p.haeg.ads.AdapterMismatchInfo;

/**
 * Told once which integrated ad networks have a version the SDK does not support.
 */
public interface AdapterMismatchListener {
    /**
     * The map is keyed by ad network, with one AdapterMismatchInfo per network.
     */
    void onAdapterMismatchDone(@NonNull Map<AdSdk, AdapterMismatchInfo> adapterMismatchInfo);
}
