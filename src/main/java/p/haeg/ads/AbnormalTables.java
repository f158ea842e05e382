/*
 * Supplies the SQL that creates two tables, one for per-record rows and one for aggregated rows,
 * along with the matching table names in the same order. Both lists are built on first request,
 * stored in public static fields and reused afterwards. A list that is null or has been emptied is
 * rebuilt from scratch on the next call.
 */
package p.haeg.ads;

import java.util.ArrayList;
import java.util.List;

public class AbnormalTables {

    /**
     * Shared cache filled by getCreateStatements; because it is public and mutable, clearing it
     * makes the next call rebuild both statements.
     */
    public static List<String> createStatements;
    public static List<String> tableNames;

    /**
     * Returns two statements: index 0 creates abnormal_table and index 1 creates
     * abnormal_agg_table. IF NOT EXISTS lets both run again on an existing database without error.
     */
    public static List<String> getCreateStatements() {
        if (createStatements == null || createStatements.isEmpty()) {
            createStatements = new ArrayList<>();
            // puuid and iuuid are the only required columns. The flag and counter columns default
            // to 0, while et, rt and bt default to -1 rather than null.
            createStatements.add("CREATE TABLE IF NOT EXISTS abnormal_table (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "puuid TEXT NOT NULL, " +
                    "iuuid TEXT NOT NULL, " +
                    "cid TEXT, " +
                    "uid TEXT, " +
                    "adt INTEGER, " +
                    "adf INTEGER, " +
                    "adfc INTEGER, " +
                    "ab INTEGER, " +
                    "anv TEXT, " +
                    "clicked INTEGER DEFAULT 0, " +//clicked
                    "closed INTEGER DEFAULT 0, " +//closed
                    "killed INTEGER DEFAULT 0, " +//killed
                    "blocked INTEGER DEFAULT 0, " +//blocked
                    "blocked_triggers TEXT, " +//blocked_triggers
                    "clicks INTEGER DEFAULT 0, " +//clicks
                    "duration INTEGER, " +//duration
                    "dt INTEGER, " +
                    "et INTEGER DEFAULT -1, " +
                    "rt INTEGER DEFAULT -1, " +
                    "bt INTEGER DEFAULT -1" +
                    " );");

            // No column here is NOT NULL; ads starts at 0 and last_seen is left to whoever inserts
            // the row.
            createStatements.add("CREATE TABLE IF NOT EXISTS abnormal_agg_table (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "guuid TEXT, " +
                    "cid TEXT, " +
                    "uid TEXT, " +
                    "adt INTEGER, " +
                    "adf INTEGER, " +
                    "adfc INTEGER, " +
                    "ads INTEGER DEFAULT 0, " +
                    "last_seen INTEGER" +//last_seen
                    " );");
        }
        return createStatements;
    }

    /**
     * Names follow the order of getCreateStatements, so index i in both lists refers to the same
     * table.
     */
    public static List<String> getTableNames() {
        if (tableNames == null || tableNames.isEmpty()) {
            tableNames = new ArrayList<>();
            tableNames.add("abnormal_table");
            tableNames.add("abnormal_agg_table");
        }
        return tableNames;
    }

}
