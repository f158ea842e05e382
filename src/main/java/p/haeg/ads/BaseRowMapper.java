/*
 * Turns a database cursor into one object of type E, or null.
 */
package p.haeg.ads;

import android.database.Cursor;

import androidx.annotation.Nullable;

public abstract class BaseRowMapper<E> {
    @Nullable
    public abstract E parseCursor(Cursor cursor);
}
