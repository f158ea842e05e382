/*
 * Exercises AdRegistry using InMobi interstitial objects wrapped through AdWrapper2Test's helpers.
 * Entries are keyed by format and ad object; rewarded state is read from the registered wrapper.
 * Three release levels are compared: releaseAll keeps entries, unregister drops one and clears its
 * wrapper's adapter, and clearAll empties the maps and the wrappers' ad references.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.inmobi.ads.InMobiInterstitial;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AdRegistry: one wrapper per ad and format, looked up by the ad, asked for state, released. */
@RunWith(RobolectricTestRunner.class)
public class AdRegistryTest {

    /** Builds InMobi rewarded wrappers against the backend stand-in, as in AdWrapper2Test. */
    private final AdWrapper2Test ads = new AdWrapper2Test();

    @Before
    public void setUp() throws Exception {
        // Delegates to AdWrapper2Test so its backend and wrapping setup exist before any ad is
        // wrapped.
        ads.setUp();
    }

    @After
    public void tearDown() {
        ads.tearDown();
    }

    @Test
    public void registerLookUpStateAndRelease() throws Exception {
        AdRegistry<AdAdapter2> registry = new AdRegistry<>();
        // The same ad class is registered under REWARDED for one object and INTERSTITIAL for the
        // other, so a lookup depends on the format passed, not the class.
        InMobiInterstitial rewarded = new InMobiInterstitial(RuntimeEnvironment.getApplication(), 1L, ads.appListener());
        InMobiInterstitial interstitial = new InMobiInterstitial(RuntimeEnvironment.getApplication(), 2L, ads.appListener());
        AdWrapper2<?> rewardedWrapper = ads.wrap(rewarded);
        AdWrapper2<?> interstitialWrapper = ads.wrap(interstitial);
        registry.register(AdFormat.REWARDED, rewarded, rewardedWrapper);
        registry.register(AdFormat.INTERSTITIAL, interstitial, interstitialWrapper);

        assertSame(rewardedWrapper, registry.getAd(AdFormat.REWARDED, rewarded));
        // The rewarded ad asked for under INTERSTITIAL is not found.
        assertNull(registry.getAd(AdFormat.INTERSTITIAL, rewarded));
        // State is UNKNOWN before anything has loaded.
        assertEquals(AdStateResult.UNKNOWN, registry.getRewardedState(rewarded));

        // Loading the blocked creative through the wrapper moves the rewarded state to BLOCKED.
        AdWrapper2Test.loadAndRun(rewarded, rewardedWrapper, AdWrapper2Test.BLOCKED_CREATIVE, NetworkTestSupport.BLOCKED_URL);
        assertEquals(AdStateResult.BLOCKED, registry.getRewardedState(rewarded));
        // An object that was never registered reads as UNKNOWN, not null.
        assertEquals(AdStateResult.UNKNOWN, registry.getRewardedState(new Object()));

        // releaseAll (a new init status) keeps the entries.
        registry.releaseAll();
        assertSame(interstitialWrapper, registry.getAd(AdFormat.INTERSTITIAL, interstitial));

        // Unregistering removes the entry, sets the wrapper's adapter to null, and returns the
        // state to UNKNOWN.
        registry.unregister(AdFormat.REWARDED, rewarded);
        assertNull(registry.getAd(AdFormat.REWARDED, rewarded));
        assertNull(rewardedWrapper.adapter);
        assertEquals(AdStateResult.UNKNOWN, registry.getRewardedState(rewarded));

        // clearAll empties the interstitial map and clears the wrapper's weak reference to its ad.
        registry.clearAll();
        assertTrue(registry.interstitialAds.isEmpty());
        assertNull(interstitialWrapper.adRef.get());
    }
}
