package p.haeg.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

/**
 * Knows the size (dp, portrait) an ad of each format is shown at: a banner its standard 320x50,
 * a full-screen ad the screen. Started by AdapterManager, which reads the screen then.
 */
public class StatsManager {

    public int screenWidth;
    public int screenHeight;

    public void start() {
        Context context = MibeFen.getContext();
        // Without a context the screen sizes stay 0.
        if (context == null) return;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels to dp, rounded: 1080 px at density 2.625 gives 411 dp.
        int width = Math.round(metrics.widthPixels / metrics.density);
        int height = Math.round(metrics.heightPixels / metrics.density);
        // The shorter side is taken as width, so sizes are portrait in either orientation.
        screenWidth = Math.min(width, height);
        screenHeight = Math.max(width, height);
    }

    public int getWidth(AdFormat adFormat) {
        return adFormat == AdFormat.BANNER ? 320 : screenWidth;
    }

    public int getHeight(AdFormat adFormat) {
        return adFormat == AdFormat.BANNER ? 50 : screenHeight;
    }
}
