package p.haeg.ads;

/**
 * Result of an update or insert operation.
 */
public enum UpsertResult {
    INSERTED,
    UPDATED,
    /**
     * The operation failed and nothing was stored.
     */
    ERROR
}
