/*
 * Checks getMergedStateResult on pairs of states. BLOCKED outranks VERIFIED and UNKNOWN in either
 * argument position, VERIFIED outranks UNKNOWN, and two UNKNOWNs stay UNKNOWN.
 */
package com.mibefen.sdk.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdStateResultTest {

    @Test
    public void mergedStateIsTheStrongerOfTheTwo() {
        assertEquals(AdStateResult.BLOCKED, AdStateResult.getMergedStateResult(AdStateResult.VERIFIED, AdStateResult.BLOCKED));
        assertEquals(AdStateResult.BLOCKED, AdStateResult.getMergedStateResult(AdStateResult.BLOCKED, AdStateResult.UNKNOWN));
        assertEquals(AdStateResult.VERIFIED, AdStateResult.getMergedStateResult(AdStateResult.UNKNOWN, AdStateResult.VERIFIED));
        assertEquals(AdStateResult.UNKNOWN, AdStateResult.getMergedStateResult(AdStateResult.UNKNOWN, AdStateResult.UNKNOWN));
    }
}
