package p.haeg.ads;

/**
 * The kind of content an ad carries, as the adapters and reports name it.
 */
public enum AdListener2 {
    INTERSTITIAL_AD_JSON, INTERSTITIAL_VAST, MRAID, VIDEO, NATIVE_AD, NATIVE_BANNER_AD, NATIVE_CUSTOM_TEMPLATE_AD,
    NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO, REWARDED_AD_HTML, REWARDED_AD_JSON, REWARDED_AD_MRAID, REWARDED_AD_VAST,
    REWARDED_INTERSTITIAL_AD_HTML, UNIFIED_NATIVE_AD, UNIFIED_NATIVE_AD_WITH_VIDEO;

    /** The name sent as "adfc" in requests. */
    public String getValue() {
        // Locale.ROOT keeps the name the same on every device locale. For example,
        // REWARDED_AD_VAST is sent as "rewarded_ad_vast".
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
