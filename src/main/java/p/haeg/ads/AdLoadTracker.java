package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads what AdMob / GAM report about a loaded ad (its ResponseInfo: the mediation adapter that
 * served it and every adapter tried) into the ad's request info.
 */
public class AdLoadTracker {

    /**
     * Records the serving adapter's class name ("mediation_adapter") and the class names of all
     * adapters tried ("adapter_responses") in the request's extras; a null response info records
     * nothing.
     */
    public static void reportResponse(@Nullable ResponseInfo responseInfo, @NonNull AdRequestInfo adRequestInfo) {
        if (responseInfo == null) return;
        // Keeps the order of getAdapterResponses. An ad with no adapter responses records an empty
        // list, not a missing key.
        List<String> adapters = new ArrayList<>();
        for (AdapterResponseInfo adapterResponse : responseInfo.getAdapterResponses()) {
            adapters.add(adapterResponse.getAdapterClassName());
        }
        // Extras are created only when absent. Entries already there are kept; only these two keys
        // are overwritten.
        if (adRequestInfo.extras == null) adRequestInfo.setExtras(new HashMap<>());
        // A missing mediation adapter name is stored as a null value under the key, not skipped.
        adRequestInfo.extras.put("mediation_adapter", responseInfo.getMediationAdapterClassName());
        adRequestInfo.extras.put("adapter_responses", adapters);
    }

    /**
     * Keeps the loaded ad on the request info and records the adapter class name it was served
     * through ("adapter_class").
     */
    public static void reportAdapter(@Nullable Object ad, @NonNull AdRequestInfo adRequestInfo, @Nullable String className) {
        // Replaces any earlier ad object, even with null.
        adRequestInfo.setAdObject(ad);
        if (adRequestInfo.extras == null) adRequestInfo.setExtras(new HashMap<>());
        // A null className is still stored under the key.
        adRequestInfo.extras.put("adapter_class", className);
    }
}
