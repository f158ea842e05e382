package p.haeg.ads;

/**
 * What to do with an ad after a block check (see {@link BlockMatch#getAction()}).
 */
public enum BlockAction {
    VERIFIED,
    REPORT_ONLY,
    REPORT_AND_SEND,
    BLOCK_AND_SEND,
    BLOCK_ONLY
}
