// Stand-in for the Unity Ads SDK: the WebView that Unity's ad web app runs in.
package com.unity3d.services.core.webview;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
