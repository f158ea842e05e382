package com.mibefen.sdk.engine.adformat;

/**
 * The ad formats the SDK wraps; the id travels in reports as "adf" / "padf".
 */
public enum AdFormat {
    /**
     * Ids start at 1, so each id is ordinal() plus one. Stores that use ordinal() hold BANNER as
     * 0.
     */
    BANNER(1),
    INTERSTITIAL(2),
    REWARDED(3),
    NATIVE(4),
    REWARDED_INTERSTITIAL(5);

    private final int id;

    AdFormat(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
