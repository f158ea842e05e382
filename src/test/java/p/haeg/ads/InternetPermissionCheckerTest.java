/*
 * Checks that InternetPermissionChecker.INSTANCE reports HAVE_ALL_PERMISSIONS while the
 * Robolectric application holds INTERNET, and MISSING_INTERNET_PERMISSION after the shadow denies
 * it, using one application object for both checks.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternetPermissionCheckerTest {

    @Test
    public void internetPermissionGrantedOrMissing() {
        Application app = RuntimeEnvironment.getApplication();

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertEquals(PermissionState.HAVE_ALL_PERMISSIONS,
                InternetPermissionChecker.INSTANCE.getInternetPermissionStatus(app));

        // The permission is denied after it was granted, on the same shadow. The second assertion
        // passes only because the checker reads the current grant on each call.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        assertEquals(PermissionState.MISSING_INTERNET_PERMISSION,
                InternetPermissionChecker.INSTANCE.getInternetPermissionStatus(app));
    }
}
