/*
 * Width and height of an ad. They are either given directly, with null read as 0, or looked up per
 * ad format from the stats manager and swapped to suit the current orientation.
 */
package p.haeg.ads;

import android.content.res.Configuration;

import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class DisplaySize {

    public final int width;
    public final int height;

    public DisplaySize(AdFormat adFormat) {
        // With no app context both sizes stay 0.
        if(MibeFen.getContext() == null) {
            this.width = 0;
            this.height = 0;
            return;
        }
        // In landscape the configured dimensions are swapped
        if (MibeFen.getContext().getResources().getConfiguration().orientation < Configuration.ORIENTATION_LANDSCAPE) {
            // Portrait and undefined orientations sort below landscape, so they keep width as
            // width.
            this.width = AdapterManager.getInstance().getStatsManager().getWidth(adFormat);
            this.height = AdapterManager.getInstance().getStatsManager().getHeight(adFormat);
        } else {
            this.width = AdapterManager.getInstance().getStatsManager().getHeight(adFormat);
            this.height = AdapterManager.getInstance().getStatsManager().getWidth(adFormat);
        }
    }

    public DisplaySize(Integer width, Integer height) {
        this.width = width != null ? width : 0;
        this.height = height != null ? height : 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
