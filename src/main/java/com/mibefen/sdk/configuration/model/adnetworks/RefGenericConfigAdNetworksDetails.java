package com.mibefen.sdk.configuration.model.adnetworks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import p.haeg.ads.AdapterManager;
import p.haeg.ads.MediationConfig;

/**
 * Gson model of a per-network config block ("wv", "urls", "adv", ...): the view/object depth
 * ("md") at which the searched object is looked for. The other Ref*ConfigAdNetworksDetails
 * models extend it.
 */
public class RefGenericConfigAdNetworksDetails {

    /**
     * A JSON null overwrites these defaults with null, which is why each getter maps null to 0.
     */
    public Integer md = 0;
    public Integer jsonMD = 0;
    public Integer vastMD = 0;

    @NonNull
    public Integer getMd() {
        return md == null ? 0 : md;
    }

    @NonNull
    public Integer getJsonMD() {
        return jsonMD == null ? 0 : jsonMD;
    }

    @NonNull
    public Integer getVastMD() {
        return vastMD == null ? 0 : vastMD;
    }

    /**
     * The depth for an ad served through mediationSdk in adFormat: md plus the extra depth the
     * "mediations" config gives that mediation.
     */
    @NonNull
    public Integer getActualMd(@Nullable AdSdk mediationSdk, @Nullable AdFormat adFormat) {
        // Without a mediation or a format, only the network's own md counts.
        if (mediationSdk == null || adFormat == null) {
            return getMd();
        }
        MediationConfig mediation = AdapterManager.getInstance().getAdapterInfo(mediationSdk, adFormat);
        // For example, md 3 plus a mediation md of 2 gives 5. With no mediation config the extra
        // depth is 0.
        return getMd() + (mediation == null ? 0 : mediation.getMd());
    }
}
