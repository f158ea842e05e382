package p.haeg.ads;

/**
 * Enum representing the result of an operation.
 */
public enum OperationResult {
    /**
     * Indicates that the operation was successful.
     */
    SUCCESS,

    /**
     * Indicates that the operation failed.
     */
    FAILURE,
    /**
     * A failure after which the caller is expected not to continue.
     */
    FAILURE_AND_STOP

}
