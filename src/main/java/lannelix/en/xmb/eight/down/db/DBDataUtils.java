/*
 * Reads and clears tables of the app's database. Each call opens DbUtils through DataBaseCreator
 * and prints any DbException rather than throwing it.
 */
package lannelix.en.xmb.eight.down.db;

import com.lidroid.xutils.exception.DbException;

/** Database reads and deletes that answer 0 or null when the database fails. */
public class DBDataUtils {

    public static long getCount(Class<?> type) {
        return getCount(type, null, null);
    }

    public static long getCount(Class<?> type, String column, Object value) {
        try {
            return DataBaseCreator.create().count(type, column, value);
        } catch (DbException e) {
            e.printStackTrace();
            // A 0 on failure looks the same as an empty table, and the null below looks the same
            // as no match.
            return 0;
        }
    }

    public static <T> T getInfo(Class<T> type, String column, Object value) {
        try {
            return DataBaseCreator.create().findFirst(type, column, value);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteInfo(Class<?> type) {
        try {
            // Removes every row of the type's table.
            DataBaseCreator.create().deleteAll(type);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
