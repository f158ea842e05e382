/*
 * Converts AbnormalAdRecord entities to and from database rows. toContentValues builds the
 * column-to-value map for writing, and parseCursor reads the cursor's current row back by fixed
 * column positions. The blocked trigger set is stored as a JSON string, written and parsed by the
 * shared Gson instance, so both directions must agree on that encoding.
 */
package p.haeg.ads;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

public class AdRecordMapper extends BaseRowMapper<AbnormalAdRecord> {

    /**
     * Shared by both directions. Serializing here and parsing with a Set<Integer> type below keeps
     * the blocked_triggers column round-trippable.
     */
    public final Gson gson = new GsonBuilder().create();

    @NonNull
    public ContentValues toContentValues(AbnormalAdRecord entity) {
        ContentValues values = new ContentValues();
        // A null entity yields an empty map rather than an exception, so callers always get a
        // non-null result.
        if (entity == null) {
            return values;
        }
        values.put("puuid", entity.getPuuid());
        values.put("iuuid", entity.getIuuid());
        values.put("cid", entity.getCid());
        values.put("uid", entity.getUid());
        values.put("adt", entity.getAdt());
        values.put("adf", entity.getAdf());
        values.put("adfc", entity.getAdfc());
        values.put("ab", entity.getAb());
        values.put("anv", entity.getAnv());
        // ContentValues stores boolean flags as integers, which is why parseCursor compares them
        // with 1.
        values.put("clicked", entity.isClicked());
        values.put("closed", entity.isClosed());
        values.put("killed", entity.isKilled());
        values.put("blocked", entity.isBlocked());
        values.put("clicks", entity.getClicks());
        values.put("duration", entity.getDuration());
        values.put("dt", entity.getDt());
        values.put("et", entity.getEt());
        values.put("rt", entity.getRt());
        values.put("bt", entity.getBt());
        // The set becomes a JSON array string, such as "[2,5]" for a set holding 2 and 5, and a
        // null set becomes "null".
        values.put("blocked_triggers", gson.toJson(entity.getBlockedTriggers()));
        return values;
    }

    @Override
    @Nullable
    public AbnormalAdRecord parseCursor(Cursor cursor) {
        // An empty cursor yields null. The cursor must already be positioned on a row, since no
        // move call is made here.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }
        AbnormalAdRecord entity = new AbnormalAdRecord();

        // Columns are read by index, not by name, and index 0 is never read. These positions must
        // match the table's column order.
        entity.setPuuid(cursor.getString(1));
        entity.setIuuid(cursor.getString(2));
        entity.setCid(cursor.getString(3));
        entity.setUid(cursor.getString(4));
        entity.setAdt(cursor.getInt(5));
        entity.setAdf(cursor.getInt(6));
        entity.setAdfc(cursor.getInt(7));
        entity.setAb(cursor.getInt(8));
        entity.setAnv(cursor.getString(9));
        entity.setClicked(cursor.getInt(10) == 1);
        entity.setClosed(cursor.getInt(11) == 1);
        entity.setKilled(cursor.getInt(12) == 1);
        entity.setBlocked(cursor.getInt(13) == 1);
        // Index 14 is skipped in this run because it holds the blocked triggers JSON, which is
        // parsed separately below.
        entity.setClicks(cursor.getInt(15));
        entity.setDuration(cursor.getLong(16));
        entity.setDt(cursor.getLong(17));
        entity.setEt(cursor.getLong(18));
        entity.setRt(cursor.getLong(19));
        entity.setBt(cursor.getLong(20));

        // The anonymous TypeToken subclass captures the generic Set<Integer> type, so Gson returns
        // a set whose elements are Integer.
        Type setType = new TypeToken<Set<Integer>>() {
        }.getType();
        entity.setBlockedTriggers(gson.fromJson(cursor.getString(14), setType));
        return entity;
    }
}
