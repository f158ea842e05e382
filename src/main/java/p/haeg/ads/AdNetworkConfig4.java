/*
 * Holds one ad network's JSON config and uses it to find a creative-id string inside a live ad
 * object. loadConfigs parses the "cid" array into cidDetailsList and the "wv" object into
 * genericDetails with Gson, reading configJson, which starts as an empty object. resolveCid then
 * tries each cid rule through ObjectTextSearch and remembers the last rule it tried in
 * currentDetails, so a hit is tried first on the next call. resolveCid locks on the instance,
 * while currentDetails is volatile so getCurrentDetails can read it without the lock.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdNetworkConfig4 {

    public final Gson gson = new GsonBuilder().create();
    public final AdObjectType adType;
    public JSONObject configJson = new JSONObject();
    public volatile RefStringConfigAdNetworksDetails currentDetails;
    public RefJsonConfigAdNetworksDetails jsonDetails;
    public List<RefStringConfigAdNetworksDetails> cidDetailsList;
    public RefGenericConfigAdNetworksDetails genericDetails;

    public AdNetworkConfig4(AdObjectType adType) {
        this.adType = adType;
    }

    @Nullable
    public String resolveCid(Object object, AdSdk sdk, AdFormat adFormat) {
        // Within this method the lock covers reading and reassigning currentDetails and the
        // raw-data writes, so two calls cannot interleave their rule lookups.
        synchronized (this){
            if (currentDetails != null) {
                // Clears the remembered rule's raw data first, so after a miss it no longer holds
                // the string found in an earlier ad.
                currentDetails.setCidRawData(null);
                AdResponse response = ObjectTextSearch.findFirstInScope(adType, object, currentDetails.getKey(), false, currentDetails.getMl(), currentDetails.getActualMd(sdk, adFormat));
                // A hit must be a non-empty string that contains the rule's own key; with key
                // "k=", the value "a?k=1" is accepted but "1" is rejected.
                if (response != null && !TextUtils.isEmpty((CharSequence) response.getValue()) && ((String) response.getValue()).contains(currentDetails.getKey())) {
                    currentDetails.setCidRawData((String) response.getValue());
                    return (String) response.getValue();
                }
            }
            // Reached on a miss or when no rule is remembered, so loadCidList must have run first.
            // The remembered rule is tried again here, and currentDetails moves with the loop, so
            // a full miss leaves it on the last entry.
            for (RefStringConfigAdNetworksDetails cidDetails : cidDetailsList) {
                currentDetails = cidDetails;
                AdResponse response = ObjectTextSearch.findFirstInScope(adType, object, cidDetails.getKey(), false, cidDetails.getMl(), cidDetails.getActualMd(sdk, adFormat));
                if (response != null && !TextUtils.isEmpty((CharSequence) response.getValue()) && ((String) response.getValue()).contains(cidDetails.getKey())) {
                    cidDetails.setCidRawData((String) response.getValue());
                    return (String) response.getValue();
                }
            }
            // Null when no rule matches, including when cidDetailsList is empty.
            return null;
        }
    }

    @Nullable
    public RefStringConfigAdNetworksDetails getCurrentDetails() {
        return currentDetails;
    }

    @Nullable
    public RefJsonConfigAdNetworksDetails getJsonDetails() {
        return jsonDetails;
    }

    public void loadGenericConfig() {
        JSONObject genericJson = configJson.optJSONObject("wv");
        // A missing "wv" object yields default-constructed details, so getGenericDetails returns
        // non-null once this has run.
        if (genericJson == null) {
            genericDetails = new RefGenericConfigAdNetworksDetails();
            return;
        }
        genericDetails = gson.fromJson(genericJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getGenericDetails() {
        return genericDetails;
    }

    public void loadConfigs() {
        loadCidList();
        loadGenericConfig();
    }

    public void loadCidList() {
        // Each call starts a fresh list, so a reload drops rules from the previous config; a
        // missing "cid" array leaves the list empty.
        cidDetailsList = new ArrayList<>();

        final JSONArray cidArray = configJson.optJSONArray("cid");
        if (cidArray == null) {
            return;
        }

        // A JSONException, such as a non-object element, ends parsing there but keeps entries
        // already added: for elements object, number, object only the first is kept.
        try {
            for (int i = 0; i < cidArray.length(); i++) {
                cidDetailsList.add(gson.fromJson(cidArray.getJSONObject(i).toString(), RefStringConfigAdNetworksDetails.class));
            }
        } catch (JSONException ignored) {
        }
    }
}
