package p.haeg.ads;

import java.util.concurrent.Callable;

/**
 * Task interface for async ad operations.
 */
public interface AdTask<T> extends Callable<T> {
    /**
     * Runs the work without a return value, alongside Callable.call.
     */
    void runTask();
}
