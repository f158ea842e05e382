/*
 * Collects the parts of a database query: table, selection with ? placeholders, selection
 * arguments, values, sort clause and limit. Three constructors build the selection from parallel
 * column and argument arrays. They either join each column with the chosen operator by AND or form
 * a two-column range, while the fourth constructor takes a ready selection. The builders also fill
 * debugLog with the table, selection and arguments, which getSelection logs; on mismatched input
 * they log and leave selection null.
 */
package p.haeg.ads;

import android.content.ContentValues;

import androidx.annotation.NonNull;

public class StoreQuery {

    public enum SortOrder {
        ASCENDING("ASC"), DESCENDING("DESC");

        public final String keyword;

        SortOrder(String keyword) {
            this.keyword = keyword;
        }

        public String getKeyword() {
            return keyword;
        }
    }

    public enum WhereOperator {
        /**
         * Each keyword ends in a ? placeholder, so values are bound from selectionArgs rather than
         * written into the text.
         */
        EQUAL("=?"), NOT_EQUAL("!=?");

        public final String keyword;

        WhereOperator(String keyword) {
            this.keyword = keyword;
        }

        public String getKeyword() {
            return keyword;
        }
    }

    public String[] columns;

    public StringBuilder selection;

    public String[] selectionArgs;

    public String[] projection;

    public StringBuilder debugLog;

    public SortOrder sortOrder;

    public String sortColumn;

    public String limit;

    public ContentValues values;

    public String tableName;

    /**
     * The ContentValues constructor relies on this default; the first constructor replaces it.
     */
    public WhereOperator operator = WhereOperator.EQUAL;

    public StoreQuery(String tableName, String[] columns, String[] selectionArgs, WhereOperator operator, SortOrder sortOrder, String sortColumn, Integer limit) {
        this.tableName = tableName;
        this.columns = columns;
        this.selectionArgs = selectionArgs;
        this.operator = operator;
        this.sortOrder = sortOrder;
        this.sortColumn = sortColumn;
        // Stored as text, and null when no limit was given.
        this.limit = limit != null ? limit.toString() : null;
        buildWhereClause();
    }

    public StoreQuery(@NonNull String tableName, String[] columns, String[] selectionArgs, @NonNull ContentValues values) {
        this.tableName = tableName;
        this.values = values;
        this.columns = columns;
        this.selectionArgs = selectionArgs;
        buildWhereClause();
    }

    public StoreQuery(String tableName, String[] columns, String[] selectionArgs) {
        this.tableName = tableName;
        this.columns = columns;
        this.selectionArgs = selectionArgs;
        buildRangeSelection();
    }

    public StoreQuery(String tableName, StringBuilder selection, String[] selectionArgs, ContentValues values, SortOrder sortOrder, String sortColumn, Integer limit) {
        this.tableName = tableName;
        this.selectionArgs = selectionArgs;
        this.selection = selection;
        this.values = values;
        this.sortOrder = sortOrder;
        this.sortColumn = sortColumn;
        // This constructor needs a non-null limit. It builds no debugLog, so getSelection logs
        // NONE.
        this.limit = limit.toString();
    }

    public String getSelection() {
        Logger2.log("Get Query - " + (debugLog != null && debugLog.toString() != null ? debugLog.toString() : "NONE"), true);
        return selection != null ? selection.toString() : null;
    }

    public String getTableName() {
        return tableName;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public ContentValues getValues() {
        Logger2.log("Using column data for insert/update: " + values, true);
        return values;
    }

    public void setValues(ContentValues values) {
        this.values = values;
    }

    public String[] getProjection() {
        return projection;
    }

    public String getSortClause() {
        // With no sort order, ascending is used; sortColumn "ts" gives "ts ASC ", trailing space
        // included.
        return sortColumn + " " + (sortOrder != null ? sortOrder.getKeyword() : SortOrder.ASCENDING.getKeyword()) + " ";

    }

    public String getLimit() {
        return limit;
    }

    public final void buildWhereClause() {
        // Columns and arguments must pair one to one. For columns {"a", "b"} with EQUAL this
        // yields "a=? AND b=?". The pre-increment adds AND only between columns, and two empty
        // arrays give an empty selection.
        if (columns != null && selectionArgs != null && columns.length == selectionArgs.length) {
            selection = new StringBuilder("");
            debugLog = new StringBuilder(tableName);
            for (int i = 0; i < columns.length; ) {
                selection.append(columns[i] + operator.getKeyword());
                if (++i < columns.length) {
                    selection.append(" AND ");
                }
            }
            appendDebugInfo();
        } else {
            Logger2.log("Create Query - missing keys and/or values", true);
        }
    }

    public final void buildRangeSelection() {
        // Needs exactly two columns and two arguments, a lower and an upper bound: columns
        // {"start", "end"} give "start>=? AND end<=?".
        if (columns == null || selectionArgs == null || columns.length != 2 || selectionArgs.length != 2) {
            Logger2.log("Create Query - missing keys and/or values", true);
            return;
        }

        this.debugLog = new StringBuilder(tableName);

        this.selection = new StringBuilder("");
        this.selection.append(columns[0]).append(">=?");
        this.selection.append(" AND ");
        this.selection.append(columns[1]).append("<=?");

        appendDebugInfo();
    }

    /**
     * Needs debugLog and selection already built. Table "t", selection "a=?" and argument "1" give
     * "t - a=? [ 1 ]".
     */
    public void appendDebugInfo() {
        debugLog.append(" - " + selection.toString() + " [");
        for (String value : selectionArgs) {
            debugLog.append(" " + value);
        }
        debugLog.append(" ]");
    }
}
