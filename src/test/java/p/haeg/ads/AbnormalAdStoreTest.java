/*
 * Runs AbnormalAdStore against the SQLite database of LocalStorage under Robolectric and checks
 * rows in abnormal_table and abnormal_agg_table directly through count. Each test clears the
 * LocalStorage, SharedConfig and AbnormalAdStore singletons and creates them again for the test's
 * application. The cases cover which rows loadAllAds returns and in what order, deletion by range,
 * the per-creative aggregate row, and marking unfinished ads as killed.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The SQLite queries of the abnormal-ad store ("ah_db"). */
@RunWith(RobolectricTestRunner.class)
public class AbnormalAdStoreTest {

    private AbnormalAdStore store;

    @Before
    public void setUp() {
        LocalStorage.instance = null;
        SharedConfig.instance = null;
        LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        AbnormalAdStore.instance = null;
        store = AbnormalAdStore.getInstance();
    }

    /**
     * Every record shares unit, adt 1, adf 4, adfc 1 and trigger 12, so only puuid, cid and dt
     * tell records apart; the aggregate query below matches these same values.
     */
    static AbnormalAdRecord record(String puuid, String cid, long dt) {
        AbnormalAdRecord r = new AbnormalAdRecord();
        r.setPuuid(puuid);
        r.setIuuid("imp-" + cid);
        r.setCid(cid);
        r.setUid("unit");
        r.setAdt(1);
        r.setAdf(4);
        r.setAdfc(1);
        r.setAnv("1.0");
        r.setDt(dt);
        r.setBlockedTriggers(Collections.singleton(12));
        return r;
    }

    /**
     * Reads the first column of the first row as a long, which suits single-value queries such as
     * COUNT(*); try-with-resources closes the cursor.
     */
    private long count(String sql, String... args) {
        SQLiteDatabase db = LocalStorage.getConfigStore().getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void storedAdsFromEarlierProcessesAreLoadedOldestFirstAndDeletedByRange() {
        store.storeAd(record("old", "c1", 300));
        store.storeAd(record("old", "c2", 100));
        store.storeAd(record(SdkConstants.getInstance().getPuuid().toString(), "c3", 400));
        // The same display time again updates its row.
        store.storeAd(record("old", "c2", 100));

        Pair<Boolean, List<AbnormalAdRecord>> page = store.loadAllAds();
        // Only the two "old" rows come back: the row stamped with this process's puuid is left
        // out, and the repeated c2 insert added no row. They come sorted by dt, 100 then 300.
        assertFalse(page.first);
        assertEquals(2, page.second.size());
        assertEquals(100, page.second.get(0).getDt());
        assertEquals("c1", page.second.get(1).getCid());
        assertEquals(Collections.singleton(12), page.second.get(0).getBlockedTriggers());
        // An end time that was never set reads back as -1.
        assertEquals(-1, page.second.get(0).getEt());

        // The page is deleted by its dt range (100..300); the current process row lies outside.
        store.deleteAds(page.second);
        assertTrue(store.loadAllAds().second.isEmpty());
        assertEquals(1, count("SELECT COUNT(*) FROM abnormal_table"));
    }

    @Test
    public void eachInsertCountsOnTheCreativesAggregateRow() {
        store.storeAd(record("old", "c1", 1));
        // Three inserts at dt 1, 2 and 2 leave ads at 2, so repeating a display time is not
        // counted again.
        store.storeAd(record("old", "c1", 2));
        store.storeAd(record("old", "c1", 2));
        assertEquals(2, count("SELECT ads FROM abnormal_agg_table WHERE cid=? AND uid=? AND adt=? AND adf=? AND adfc=?", "c1", "unit", "1", "4", "1"));
        assertEquals(1, count("SELECT COUNT(*) FROM abnormal_agg_table"));
        // Records without a display time are not stored.
        store.storeAd(record("old", "c9", -1));
        // Still two rows, c1 at dt 1 and at dt 2.
        assertEquals(2, count("SELECT COUNT(*) FROM abnormal_table"));
    }

    @Test
    public void anAdOfAnEarlierProcessThatNeverEndedIsMarkedKilled() {
        AbnormalAdRecord open = record("old", "c1", 10);
        store.storeAd(open);
        AbnormalAdRecord ended = record("old", "c2", 20);
        ended.setEt(25);
        store.storeAd(ended);

        // Of the two rows only c1, which has no end time, is marked, and rt takes the value passed
        // in.
        store.markKilled(77);
        assertEquals(1, count("SELECT COUNT(*) FROM abnormal_table WHERE killed=1 AND rt=77"));
        assertEquals(1, count("SELECT COUNT(*) FROM abnormal_table WHERE cid='c1' AND killed=1"));
    }
}
