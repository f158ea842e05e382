// Stand-in for androidx.appcompat's AppCompatActivity (an AAR, which Maven cannot put on a class
// path): a plain Activity, as the SDK only checks for and casts to it. In an app the real
// androidx.appcompat takes its place.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
