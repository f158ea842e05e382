package p.haeg.ads;

/**
 * Delays and keys shared by the WebView monitor, the URL matcher and the verification timeout.
 */
public final class BackoffTable {

    /** Delays in ms between the probes that wait for the page to have DOM content. */
    public static final int[] backoffDelays = {50, 100, 200, 400, 800, 1600, 3200};

    /** Delays in ms between polls of window.getEntries(); the next one is taken every 20 polls. */
    public static final long[] pollDelays = {500, 1000, 2000, 5000};

    /** Verification timeout in ms when none is given. */
    public static final long DEFAULT_TIMEOUT = 10_000L;

    /** Block-list key holding {appId: ver} for store links (play.google.com ?id=). */
    public static final String PLAY_STORE_NETWORK = "moc.elgoog.yalp";

    /**
     * Holds only static constants. The private constructor keeps it from being instantiated.
     */
    private BackoffTable() {
    }
}
