package com.mibefen.sdk.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The ad networks, mediation platforms and direct-mediation hosts that the SDK knows.
 */
public enum AdSdk {
    /**
     * Ids run from 0 in declaration order and equal ordinal(). A new network needs the next free
     * id.
     */
    NONE(0, "none", "None", ""),
    ADMOB(1, "admob", "AdMob", ""),
    GAM(2, "gam", "GAM", ""),
    APPLOVIN(3, "applovin", "AppLovin", ""),
    MAX(4, "max", "MAX", ""),
    UNITY(5, "unity", "Unity", ""),
    IRONSOURCE(6, "ironsource", "IronSource", ""),
    FACEBOOK(7, "facebook", "Facebook", ""),
    VUNGLE(8, "vungle", "Vungle", ""),
    CHARTBOOST(9, "chartboost", "Chartboost", ""),
    INMOBI(10, "inmobi", "InMobi", ""),
    MINTEGRAL(11, "mintegral", "Mintegral", ""),
    FYBER(12, "fyber", "Fyber", ""),
    ADCOLONY(13, "adcolony", "AdColony", ""),
    MESON(14, "meson", "Meson", ""),
    XMEDIATOR(15, "xmediator", "XMediator", ""),
    APPODEAL(16, "appodeal", "Appodeal", "");

    private final int id;
    @NonNull
    private final String lowerCaseName;
    @NonNull
    private final String displayName;
    @NonNull
    private final String version;

    AdSdk(int id, @NonNull String lowerCaseName, @NonNull String displayName, @NonNull String version) {
        this.id = id;
        this.lowerCaseName = lowerCaseName;
        this.displayName = displayName;
        this.version = version;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives the display name, such as "AdMob" for ADMOB, not the lower-case key.
     */
    @NonNull
    public String getName() {
        return displayName;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }

    @NonNull
    public String getLowerCaseName() {
        return lowerCaseName;
    }

    /** The network's version, used where the network SDK does not tell its own. */
    @NonNull
    public String getVersion() {
        return version;
    }

    /** The network with this name, in any case; NONE for an unknown or null name. */
    @NonNull
    public static AdSdk valueFrom(@Nullable String name) {
        for (AdSdk sdk : values()) {
            // equalsIgnoreCase is false for null, so a null name falls through to NONE. The first
            // match in declaration order wins.
            if (sdk.lowerCaseName.equalsIgnoreCase(name)) return sdk;
        }
        return NONE;
    }
}
