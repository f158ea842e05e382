/*
 * Checks AdUrlMatcher against a block list that is written into local storage and loaded by the
 * generic service before each test. Domain keys are host names written backwards. Each value is
 * either a verdict string covering the whole domain, or an object of path rules in which "" is the
 * catch-all and "*" splits a rule into parts that must appear in order. Verdict strings start with
 * a block (1) or report (0) flag and carry a reason code after "#". Separate entries cover Play
 * Store package ids and click or iframe domains.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdStateResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The block-list rules: reversed host suffixes, wildcard and substring rules, verdicts. */
@RunWith(RobolectricTestRunner.class)
public class AdUrlMatcherTest {

    private AdUrlMatcher matcher;

    @Before
    public void setUp() throws Exception {
        // The block list as the service caches it ("bl_ge.txt"), read back by the service itself.
        LocalStorage.instance = null;
        LocalStorage.getInstance(RuntimeEnvironment.getApplication()).markFileVerified("bl_ge.txt", new JSONObject()
                .put("domains", new JSONObject()
                        .put("moc.elpmaxe", "0#2")
                        .put("moc.elpmaxe.da", new JSONObject().put("bad", "1#3").put("", "0#4"))
                        .put("moc.nrettap", new JSONObject().put("trk*px", "1#5"))
                        .put(BackoffTable.PLAY_STORE_NETWORK, new JSONObject().put("com.bad.app", "1#10")))
                .put("clkDomains", new JSONObject().put("moc.emarfi", "1#6")).toString(), "ge_bl_exist", "bl_last_update");
        // Loading runs before the matcher is created, so every lookup in these tests runs against
        // the list written just above.
        ServiceLocator.INSTANCE.getGenericService().loadFromFile();
        matcher = new AdUrlMatcher();
    }

    @Test
    public void hostSuffixesAreLookedUpReversedAndTheMostSpecificRuleWins() throws Exception {
        // Reversed, x.ad.example.com has both moc.elpmaxe and moc.elpmaxe.da as suffixes. The
        // longer one is reported, and its "bad" rule with "1#3" gives a block with reason
        // AUTO_REDIRECT.
        BlockMatch sub = matcher.matchUrl("https://x.ad.example.com/bad.js", null);
        assertEquals("moc.elpmaxe.da", sub.bundleDomain);
        assertEquals(AdBlockReason.AUTO_REDIRECT, sub.getBlockReason());
        assertEquals(BlockAction.BLOCK_AND_SEND, sub.getAction());
        assertEquals(AdStateResult.BLOCKED, sub.getStateResult());

        // No named rule matches: the catch-all "" of the same suffix.
        BlockMatch catchAll = matcher.matchUrl("https://x.ad.example.com/ok.js", null);
        assertEquals(BlockAction.REPORT_AND_SEND, catchAll.getAction());
        assertEquals(AdBlockReason.ADULT_CONTENT, catchAll.getBlockReason());

        // A string value covers the whole domain.
        BlockMatch domain = matcher.matchUrl("https://www.example.com/", null);
        assertEquals(BlockAction.REPORT_AND_SEND, domain.getAction());
        assertEquals(AdBlockReason.PHISHING, domain.getBlockReason());

        assertFalse(matcher.matchUrl("https://example.org/bad.js", null).isMatched());
        // Suffixes match on whole labels only: notexample.com reversed is moc.elpmaxeton, which
        // begins with the string moc.elpmaxe but must still not match.
        assertFalse(matcher.matchUrl("https://notexample.com/", null).isMatched());
    }

    @Test
    public void wildcardRulesMatchTheWholeUrlInOrder() throws Exception {
        // "trk*px" needs trk somewhere before px in the URL, so the second URL, with px first, is
        // not matched.
        BlockMatch hit = matcher.matchUrl("https://cdn.pattern.com/trk/a/px.gif", null);
        assertEquals(AdBlockReason.DECEPTIVE_CONTENT, hit.getBlockReason());
        assertFalse(matcher.matchUrl("https://cdn.pattern.com/px/a/trk.gif", null).isMatched());
    }

    @Test
    public void aRepeatedUrlAndRuleIsNotSentAgain() throws Exception {
        // The first hit for a URL and rule is sent. A repeat of the same pair is only blocked
        // until resetCache clears what was seen.
        assertEquals(BlockAction.BLOCK_AND_SEND, matcher.matchUrl("https://ad.example.com/bad", null).getAction());
        assertEquals(BlockAction.BLOCK_ONLY, matcher.matchUrl("https://ad.example.com/bad", null).getAction());
        matcher.resetCache();
        assertEquals(BlockAction.BLOCK_AND_SEND, matcher.matchUrl("https://ad.example.com/bad", null).getAction());
    }

    @Test
    public void storeLinksAndIframesUseTheirOwnLists() throws Exception {
        // For Play Store links the id query parameter is looked up under the store key, and the
        // package name becomes the creative id.
        BlockMatch store = matcher.matchUrl("https://play.google.com/store/apps/details?id=com.bad.app", null);
        assertEquals(AdBlockReason.COMPETITOR_AD, store.getBlockReason());
        assertEquals("com.bad.app", store.creativeId);

        // iframe.com is only on the click-domain list. That list is consulted only when the
        // element tag is IFRAME, and such a match carries render type 2.
        assertFalse(matcher.matchUrl("https://iframe.com/x", null).isMatched());
        BlockMatch frame = matcher.matchUrl("https://iframe.com/x", "IFRAME");
        assertEquals(Integer.valueOf(2), frame.renderType);
        assertEquals(AdBlockReason.OFFENSIVE_CONTENT, frame.getBlockReason());
    }

    @Test
    public void verdictsComeFromTheFirstCharacterAndTheReasonCode() {
        // Flag 1 gives a block and reason code 7 gives AUDIO_AUTO_PLAY; the ".2" and ":m" parts
        // leave both unchanged. With the last argument true the action is BLOCK_AND_SEND, and with
        // false on seenReport it is REPORT_ONLY. resolveAction(true) returns REPORT_AND_SEND for
        // the same string.
        BlockMatch block = new BlockMatch(true, "u", "d", "1.2#7:m", true);
        assertEquals(BlockAction.BLOCK_AND_SEND, block.getAction());
        assertEquals(BlockAction.REPORT_AND_SEND, block.resolveAction(true));
        assertEquals(AdBlockReason.AUDIO_AUTO_PLAY, block.getBlockReason());

        BlockMatch seenReport = new BlockMatch(true, "u", "d", "0#9", false);
        assertEquals(BlockAction.REPORT_ONLY, seenReport.getAction());
        assertEquals(AdStateResult.VERIFIED, seenReport.getStateResult());

        // An unreadable verdict such as "x" yields no reason and the VERIFIED action, the same
        // action as a BlockMatch that did not match at all.
        BlockMatch garbage = new BlockMatch(true, "u", "d", "x", true);
        assertEquals(BlockAction.VERIFIED, garbage.getAction());
        assertNull(garbage.getBlockReason());
        assertEquals(BlockAction.VERIFIED, new BlockMatch(false).getAction());
    }

    @Test
    public void everyStringLeafOfAnAdsJsonIsMatched() throws Exception {
        // matchAll goes into nested objects and arrays and tests each string value; the number
        // under "n" is skipped. Here click and img give 2 matches.
        JSONObject ad = new JSONObject()
                .put("click", "https://ad.example.com/bad")
                .put("assets", new org.json.JSONArray().put(new JSONObject().put("img", "https://cdn.pattern.com/trk-px")))
                .put("n", 3);
        assertEquals(2, matcher.matchAll(ad).size());
        assertTrue(matcher.matchAll(new JSONObject()).isEmpty());
    }
}
