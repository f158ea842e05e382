// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager): one mediation adapter's answer inside a ResponseInfo.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adapterClassName;
    private final AdError adError;

    public AdapterResponseInfo(String adapterClassName, AdError adError) {
        this.adapterClassName = adapterClassName;
        this.adError = adError;
    }

    public AdError getAdError() {
        return adError;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }
}
