/*
 * Checks that AdSdk.valueFrom matches a network name regardless of letter case and returns NONE
 * for an unknown name or for null.
 */
package com.mibefen.sdk.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdSdkTest {

    @Test
    public void valueFromFindsAKnownNameInAnyCaseAndNoneForAnUnknownOne() {
        assertEquals(AdSdk.IRONSOURCE, AdSdk.valueFrom("ironsource"));
        assertEquals(AdSdk.IRONSOURCE, AdSdk.valueFrom("IronSource"));
        assertEquals(AdSdk.NONE, AdSdk.valueFrom("no-such-network"));
        assertEquals(AdSdk.NONE, AdSdk.valueFrom(null));
    }
}
