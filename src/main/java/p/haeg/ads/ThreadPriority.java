package p.haeg.ads;

/**
 * Where a task runs: on the main thread or on a background thread.
 */
public enum ThreadPriority {
    /**
     * Any value but MAIN runs on the background pool.
     */
    BACKGROUND,
    MAIN
}
