package com.mibefen.sdk.configuration.model.mediations;

import androidx.annotation.NonNull;

/**
 * Gson model of one format block under "mediations": the extra view depth an ad served through
 * this mediation needs.
 */
public class RefConfigMediationDetails {

    public Integer md = 0;

    /**
     * A null or absent md counts as 0.
     */
    @NonNull
    public Integer getMd() {
        return md == null ? 0 : md;
    }
}
