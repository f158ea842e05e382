package com.mibefen.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

/**
 * Gson model of a config block that finds a JSON object or string in an ad object: "me" is the
 * reflection depth, "keys" the JSON keys the object must hold, "key"/"value" a field to match,
 * "ml" a maximum length, "reg" a regular expression.
 */
public class RefJsonConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {

    /**
     * me, keys and ml fall back to defaults when null. key, value and reg are returned as they
     * are, so they can be null if the JSON sets them to null.
     */
    public Integer me = 0;
    public String[] keys = new String[0];
    public String key = "";
    public String value = "";
    public Integer ml = 0;
    public String reg = "";
    /**
     * This is a primitive, so it is 0 when the block omits it.
     */
    public int clickActionType;

    public Integer getMe() {
        return me == null ? 0 : me;
    }

    public String[] getKeys() {
        return keys == null ? new String[0] : keys;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    public Integer getMl() {
        return ml == null ? 0 : ml;
    }

    @Nullable
    public String getReg() {
        return reg;
    }
}
