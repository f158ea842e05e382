// Stand-in for androidx.core's ContextCompat (an AAR, which Maven cannot put on a class path):
// only the member the SDK calls. In an app the real androidx.core takes its place.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

public class ContextCompat {

    public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
