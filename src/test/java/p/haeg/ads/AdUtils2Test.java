/*
 * Checks how AdUtils2 turns version strings into numbers and how it gates work by a sample rate.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdUtils2Test {

    @Test
    public void versionCodeDropsDots() {
        // Dots are dropped and the digits kept, so "2.10.0" reads as 2100, and "1.10" and "11.0"
        // both read as 110; empty or non-numeric input gives -1.
        assertEquals(Integer.valueOf(2100), AdUtils2.parseVersionCode("2.10.0"));
        // "1.10" and "11.0" give the same code.
        assertEquals(AdUtils2.parseVersionCode("1.10"), AdUtils2.parseVersionCode("11.0"));
        assertEquals(Integer.valueOf(-1), AdUtils2.parseVersionCode(""));
        assertEquals(Integer.valueOf(-1), AdUtils2.parseVersionCode("2.x"));
    }

    @Test
    public void sampleRateOneAlwaysPassesAndZeroAlmostNever() {
        // Over 200 draws, rate 1.0 must pass every time, while 0.0 may pass at most once.
        int zeroPasses = 0;
        for (int i = 0; i < 200; i++) {
            assertTrue(AdUtils2.passesSampleRate(1.0));
            if (AdUtils2.passesSampleRate(0.0)) zeroPasses++;
        }
        assertFalse(zeroPasses > 1);
    }
}
