// Stand-in for the Facebook Audience Network SDK: the common ad interface.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
