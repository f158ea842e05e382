// Stand-in for the AppLovin SDK: the activity AppLovin shows full-screen ads in.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
