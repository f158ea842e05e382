/*
 * Stores ad records in abnormal_table while capping how many are saved per creative through
 * aggregate rows in abnormal_agg_table. storeAd drops incomplete records, allowStore finds or
 * creates the matching aggregate and caches it in the two maps, isWithinLimit decides from its
 * count and last-seen time, and only a fresh insert raises the count in recordInsert. loadAllAds
 * and markKilled work on records whose puuid differs from the current one, deleteAds removes a
 * loaded batch, and getInstance hands out the single shared store.
 */
package p.haeg.ads;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AbnormalAdStore {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built store to other
     * threads.
     */
    public static volatile AbnormalAdStore instance;

    public final int maxStoredAds = 1000;
    public final Map<String, AggAbNormalAdStats> aggregatesByCreative = new HashMap<>();
    /**
     * Maps a record's guuid to its aggregate's global uuid, which is the key of
     * aggregatesByCreative; a guuid already cached here skips the database lookup in allowStore.
     */
    public final Map<String, String> uuidByCreative = new HashMap<>();


    public final AdRecordMapper database = new AdRecordMapper();
    public final AdRecordMapper2 aggregateConverter = new AdRecordMapper2();


    public static AbnormalAdStore getInstance() {
        if (instance == null) {
            synchronized (AbnormalAdStore.class) {
                if (instance == null) {
                    instance = new AbnormalAdStore();
                }
            }
        }
        return instance;
     }

    public void storeAd(@NonNull AbnormalAdRecord ad) {
        // Such records return here, before any aggregate is created or counted.
        if (ad.getDisplayTime() == -1 || TextUtils.isEmpty(ad.getCid()) || TextUtils.isEmpty(ad.getGuuid())) {
            Logger2.log("Cannot store AbNormalAd when display time -1, or missing CreativeId, or missing impression uuid", true);
            return;
        }

        if (!allowStore(ad)) {
            Logger2.log("Number of Ads with this creativeId exceeded the limit - do not store", true);
            return;
        }
        // allowStore has cached both entries for this guuid, so these lookups succeed; the record
        // gets the count and last-seen time from before this insert.
        String uuid = uuidByCreative.get(ad.getGuuid());
        AggAbNormalAdStats agg = aggregatesByCreative.get(uuid);
        ad.setLastSeen(agg.getLastSeen());
        ad.setNumberOfAds(agg.getNumberOfAds());

        // Upsert keyed on dt matched to the display time: a second record with the same display
        // time updates that row, and recordInsert then leaves the count unchanged.
        StoreQuery query = new StoreQuery("abnormal_table", new String[]{"dt"}, new String[]{String.valueOf(ad.getDisplayTime())}, database.toContentValues(ad));
        UpsertResult result = LocalStorage.getConfigStore().insertOrUpdate(query);
        recordInsert(ad, result);
    }

    @NonNull
    public Pair<Boolean, List<AbnormalAdRecord>> loadAllAds() {
        String puuid = SdkConstants.getInstance().getPuuid().toString();

        // Reads at most maxStoredAds records whose puuid is not the current one, oldest dt first;
        // exactly 1000 rows sets the flag, since more may remain unread.
        StoreQuery query = new StoreQuery("abnormal_table", new String[]{"puuid"}, new String[]{puuid}, StoreQuery.WhereOperator.NOT_EQUAL,StoreQuery.SortOrder.ASCENDING, "dt", maxStoredAds);
        List<AbnormalAdRecord> list = LocalStorage.getConfigStore().findAll(query, database);
        boolean maxReached = list.size() == maxStoredAds;
        return new Pair<>(maxReached, list);
    }

    public void deleteAds(@Nullable List<AbnormalAdRecord> list) {
        if (list == null || list.isEmpty())
            return;
        // Bounds come from the first and last record; in the ascending dt order of loadAllAds
        // these are the smallest and largest display times.
        long min = list.get(0).getDisplayTime();
        long max = list.get(list.size() - 1).getDisplayTime();
        StoreQuery query = new StoreQuery("abnormal_table", new String[]{"dt", "dt"}, new String[]{Long.toString(min), Long.toString(max)});
        LocalStorage.getConfigStore().delete(query);
    }

    /**
     * Asks for one row, newest dt first, with et and rt both -1, blocked 0 and a puuid other than
     * the current one, and writes recordId into rt and sets killed.
     */
    public void markKilled(long recordId) {

        final StringBuilder whereClause = new StringBuilder();

        // WHERE CLAUSE
        whereClause
                .append("et").append(" =? AND ")
                .append("blocked").append(" =? AND ")
                .append("rt").append(" =? AND ")
                .append("puuid").append(" !=?");

        ContentValues params = new ContentValues();
        params.put("rt", recordId);
        params.put("killed", true);

        StoreQuery query = new StoreQuery("abnormal_table", whereClause,
                new String[]{"-1", "0", "-1", SdkConstants.getInstance().getPuuid().toString()},
                params,
                StoreQuery.SortOrder.DESCENDING,
                "dt",
                1);

        LocalStorage.getConfigStore().update(query);
    }

    public final boolean allowStore(@NonNull AbnormalAdRecord ad) {
        String guuidCreative = ad.getGuuid();

        // On a guuid's first use, the aggregate is looked up by cid, uid, adt, adf and adfc; if
        // none exists, one with a random global uuid, a zero count and the current time is
        // inserted through the same query.
        if (!uuidByCreative.containsKey(guuidCreative)) {
            StoreQuery query = new StoreQuery(
                    "abnormal_agg_table",
                    new String[]{"cid", "uid", "adt", "adf", "adfc"},
                    new String[]{ad.getCid(), ad.getUid(), String.valueOf(ad.getAdType()), String.valueOf(ad.getAdFormat()), String.valueOf(ad.getAdFormatCount())},
                    StoreQuery.WhereOperator.EQUAL,
                    StoreQuery.SortOrder.ASCENDING, "_id",1);

            AggAbNormalAdStats adStats = LocalStorage.getConfigStore().findOne(query, aggregateConverter);
            if (adStats == null) {
                adStats = new AggAbNormalAdStats();
                adStats.setGlobalUuid(UUID.randomUUID().toString());
                adStats.setCid(ad.getCid());
                adStats.setUid(ad.getUid());
                adStats.setAdType(ad.getAdType());
                adStats.setAdFailures(ad.getAdFormat());
                adStats.setAdFailureCount(ad.getAdFormatCount());
                adStats.setNumberOfAds(0);
                adStats.setLastSeen(System.currentTimeMillis());

                query.setValues(aggregateConverter.toContentValues(adStats));
                LocalStorage.getConfigStore().insertOrUpdate(query);
            }
            aggregatesByCreative.put(adStats.getGlobalUuid(), adStats);
            uuidByCreative.put(guuidCreative, adStats.getGlobalUuid());
        }
        return isWithinLimit(uuidByCreative.get(guuidCreative));
    }

    public final void resetCount(String uuid) {
        ContentValues values = new ContentValues();
        values.put("ads", 0);
        StoreQuery query = new StoreQuery("abnormal_agg_table", new String[]{"guuid"}, new String[] {uuid}, values);
        LocalStorage.getConfigStore().update(query);
        aggregatesByCreative.get(uuid).setNumberOfAds(0);
    }

    public final boolean isWithinLimit(String token) {
        AggAbNormalAdStats stats = aggregatesByCreative.get(token);
        if (stats == null)
            return false;

        // Below the limit the record is allowed, e.g. a count of 2 when getCacheDays() returns 3.
        // At or above it, the record is allowed only when more than getCacheDurationMillis() has
        // passed since lastSeen, and the count is then reset to 0 so counting starts over.
        if (stats.getNumberOfAds() < AdapterManager.getInstance().getCacheDays())
            return true;
        else {
            long currentTime = System.currentTimeMillis();
            long lastSeen = stats.getLastSeen();
            long cachedFor = currentTime - lastSeen;
            boolean result = cachedFor > AdapterManager.getInstance().getCacheDurationMillis();

            if (result) {resetCount(token);}

            return result;
        }
    }

    public final void recordInsert(@NonNull AbnormalAdRecord ad, UpsertResult result) {

        // Updates of an existing row do not count toward the limit.
        if (result != UpsertResult.INSERTED) return;

        String uuid = uuidByCreative.get(ad.getGuuid());
        int numberOfAds = aggregatesByCreative.get(uuid).getNumberOfAds();
        // A full replacement aggregate with the count plus one and lastSeen set to now is written
        // to the matching row and replaces the cached entry.
        AggAbNormalAdStats stats = new AggAbNormalAdStats();
        stats.setGlobalUuid(uuid);
        stats.setCid(ad.getCid());
        stats.setUid(ad.getUid());
        stats.setAdType(ad.getAdType());
        stats.setAdFailures(ad.getAdFormat());
        stats.setAdFailureCount(ad.getAdFormatCount());
        stats.setNumberOfAds(numberOfAds + 1);
        stats.setLastSeen(System.currentTimeMillis());

        StoreQuery query = new StoreQuery("abnormal_agg_table",
                new String[]{"cid", "uid", "adt", "adf", "adfc"},
                new String[]{ad.getCid(), ad.getUid(), String.valueOf(ad.getAdType()), String.valueOf(ad.getAdFormat()), String.valueOf(ad.getAdFormatCount())},
                aggregateConverter.toContentValues(stats));

        LocalStorage.getConfigStore().update(query);
        aggregatesByCreative.put(uuid, stats);
    }

}
