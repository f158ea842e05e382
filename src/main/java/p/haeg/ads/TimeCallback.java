/*
 * Callback interface that receives a single long time value through onTime.
 */
package p.haeg.ads;

public interface TimeCallback {

    void onTime(long time);
}
