/*
 * Declares a single callback, onStop, for implementers to run on stop.
 */
package p.haeg.ads;

public interface Stoppable {
    void onStop();
}
