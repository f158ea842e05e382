package com.mibefen.sdk.adapter;

/**
 * Why a direct-mediation ad got no verdict.
 */
public enum DirectMediationAdNotVerifyReason {
    /**
     * The listener's onAdNotVerified receives one of these.
     */
    AD_NETWORK_NOT_SUPPORTED,
    AD_VALIDATED_ON_DISPLAY,
    TIMEOUT
}
