// Stand-in for the AppLovin MAX SDK: the network (and its adapter class) a MAX ad was mediated to.
package com.applovin.mediation;

public class MaxMediatedNetworkInfo {
    private final String name;
    private final String adapterClassName;

    public MaxMediatedNetworkInfo(String name, String adapterClassName) {
        this.name = name;
        this.adapterClassName = adapterClassName;
    }

    public String getName() {
        return name;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }
}
