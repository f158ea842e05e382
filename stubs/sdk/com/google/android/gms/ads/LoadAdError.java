// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager): a load error, passed through to the app.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
