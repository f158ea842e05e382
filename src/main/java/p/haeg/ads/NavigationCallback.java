/*
 * Callbacks for a URI, a URL, a click action or a close raised from ad content.
 */
package p.haeg.ads;

import android.net.Uri;

import androidx.annotation.Nullable;

public interface NavigationCallback {

    void handleUri(@Nullable Uri uri);

    void handleUrl(@Nullable String url);

    void handleClickEvent(@Nullable SafeCallable function);

    void handleClose();
}
