// Stand-in for the ironSource SDK's full-screen ad activity: it shows the ad's HTML in a real
// WebView, keeps the ad server's answer (as text) it was started with, and tells IronSource when
// the ad opens and closes.
package com.ironsource.sdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ironsource.mediationsdk.IronSource;

public class ControllerActivity extends Activity {
    public static final String EXTRA_HTML = "html";
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_NETWORK = "network";
    public static final String EXTRA_REWARDED = "rewarded";
    private WebView webView;
    private String serverResponse;
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverResponse = getIntent().getStringExtra(EXTRA_RESPONSE);
        webView = new WebView(this);
        String html = getIntent().getStringExtra(EXTRA_HTML);
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "utf-8", null);
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!opened) {
            opened = true;
            IronSource.onAdOpened(getIntent().getBooleanExtra(EXTRA_REWARDED, true), getIntent().getStringExtra(EXTRA_NETWORK));
        }
    }

    @Override
    public void finish() {
        super.finish();
        IronSource.onAdClosed(getIntent().getBooleanExtra(EXTRA_REWARDED, true));
    }
}
