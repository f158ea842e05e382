/*
 * Checks LocalStorage, a static singleton over SharedPreferences and files. Typed values written
 * through one instance are read back by it and by a fresh instance. markFileVerified writes a file
 * and sets the flag and timestamp keys it is given. setUp clears the static instance and creates a
 * new one, so getExisting returns it in each test.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the static field first makes getInstance build a new instance instead of
        // returning one left by an earlier test.
        LocalStorage.instance = null;
        LocalStorage.getInstance(context);
    }

    @Test
    public void valuesAreStoredInSharedPreferencesAndReadBack() {
        LocalStorage storage = LocalStorage.getExisting();
        storage.putString("client_last_key", "k1");
        storage.putBoolean("client_active", false);
        storage.putLong("bl_last_update", 42L);

        assertEquals("k1", storage.getString("client_last_key", null));
        assertFalse(storage.getBoolean("client_active", true));
        assertEquals(42L, storage.getLong("bl_last_update", 0L));
        // A new instance over the same preferences file sees the same values.
        LocalStorage.instance = null;
        assertEquals("k1", LocalStorage.getInstance(context).getString("client_last_key", null));
        // Reading the static prefs field directly shows the value sits in SharedPreferences
        // itself.
        assertEquals("k1", LocalStorage.prefs.getString("client_last_key", null));
    }

    @Test
    public void verifiedFileIsWrittenAndFlagged() {
        LocalStorage storage = LocalStorage.getExisting();
        storage.markFileVerified("bl_ge.txt", "{\"domains\":{}}", "ge_bl_exist", "bl_last_update");

        assertTrue(storage.getBoolean("ge_bl_exist", false));
        // The timestamp only has to be positive; its exact value is not checked.
        assertTrue(storage.getLong("bl_last_update", 0L) > 0);
        // readFile ends every line with "\n".
        assertEquals("{\"domains\":{}}\n", storage.readFile("bl_ge.txt"));
        // A file that does not exist reads as an empty string rather than null or an exception.
        assertEquals("", storage.readFile("missing.txt"));
    }
}
