/*
 * Converts AggAbNormalAdStats records to and from database rows. toContentValues writes eight
 * named columns, and parseCursor reads the same fields back by column index from the cursor's
 * current row.
 */
package p.haeg.ads;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdRecordMapper2 extends BaseRowMapper<AggAbNormalAdStats> {

    @NonNull
    public ContentValues toContentValues(AggAbNormalAdStats model) {
        ContentValues values = new ContentValues();
        // A null model yields an empty ContentValues rather than throwing.
        if (model != null) {
            values.put("guuid", model.getGlobalUuid());
            values.put("cid", model.getCid());
            values.put("uid", model.getUid());
            values.put("adt", model.getAdType());
            values.put("adf", model.getAdFailures());
            values.put("adfc", model.getAdFailureCount());
            values.put("ads", model.getNumberOfAds());
            values.put("last_seen", model.getLastSeen());
        }
        return values;
    }

    @Override
    @Nullable
    public AggAbNormalAdStats parseCursor(Cursor cursor) {
        AggAbNormalAdStats record = null;
        // The cursor is read at its current position without being moved, so the caller must
        // already have placed it on a row. A null or empty cursor returns null. Indexes 1 through
        // 8 follow the order of toContentValues, and index 0 is skipped.
        if (cursor != null && cursor.getCount() >= 1) {
            record = new AggAbNormalAdStats();
            record.setGlobalUuid(cursor.getString(1));
            record.setCid(cursor.getString(2));
            record.setUid(cursor.getString(3));
            record.setAdType(cursor.getInt(4));
            record.setAdFailures(cursor.getInt(5));
            record.setAdFailureCount(cursor.getInt(6));
            record.setNumberOfAds(cursor.getInt(7));
            record.setLastSeen(cursor.getLong(8));
        }
        return record;
    }
}
