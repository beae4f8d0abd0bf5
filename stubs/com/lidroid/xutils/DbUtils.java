// Stand-in for xUtils' DbUtils: one SQLite table per entity class (DownloadTable in download_table), values passed as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final Map<String, DbUtils> sInstances = new HashMap<>();
    private final SQLiteDatabase mDb;
    private final Set<Class<?>> mTables = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        mDb = db;
    }

    /** The one DbUtils of that database file. */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils db = sInstances.get(path);
        if (db == null) {
            db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            sInstances.put(path, db);
        }
        return db;
    }

    public void execNonQuery(final String sql) throws DbException {
        run(() -> {
            mDb.execSQL(sql);
            return null;
        });
    }


    /** Rows whose column equals value; all rows when column is null. */
    public long count(final Class<?> type, final String column, final Object value) throws DbException {
        return run(() -> column == null ? DatabaseUtils.queryNumEntries(mDb, table(type))
                : DatabaseUtils.queryNumEntries(mDb, table(type), column + " = ?", new String[]{String.valueOf(value)}));
    }

    /** The first row whose column equals value, or null. */
    public <T> T findFirst(final Class<T> type, final String column, final Object value) throws DbException {
        return run(() -> {
            try (Cursor cursor = mDb.query(table(type), null, column + " = ?", new String[]{String.valueOf(value)}, null, null, null, "1")) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                T entity = type.getDeclaredConstructor().newInstance();
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    // Only int and long fields are read as numbers, and every other field is set
                    // from the column's text, so a boolean or double field fails here, while the
                    // library converts such types.
                    if (field.getType() == int.class || field.getType() == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (field.getType() == long.class || field.getType() == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                return entity;
            }
        });
    }

    public void deleteAll(final Class<?> type) throws DbException {
        run(() -> mDb.delete(table(type), null, null));
    }

    /** Inserts the entity and gives it its new id. */
    public void save(final Object entity) throws DbException {
        run(() -> {
            long id = mDb.insertOrThrow(table(entity.getClass()), null, values(entity, null));
            // This save sets the id; in the library, only saveBindingId does that.
            entity.getClass().getField("id").setLong(entity, id);
            return null;
        });
    }

    /** Writes the named columns of a saved entity. */
    public void update(final Object entity, final String... columns) throws DbException {
        run(() -> mDb.update(table(entity.getClass()), values(entity, Arrays.asList(columns)), "id = ?",
                new String[]{String.valueOf(entity.getClass().getField("id").get(entity))}));
    }

    private interface Work<T> {
        T run() throws Exception;
    }

    private static <T> T run(Work<T> work) throws DbException {
        try {
            return work.run();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private ContentValues values(Object entity, List<String> only) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            Object value = field.get(entity);
            if (field.getName().equals("id") || (only != null && !only.contains(field.getName()))) {
                continue;
            }
            if (value instanceof Number) {
                // Doubles and floats lose their fraction here, unlike the library, which stores
                // them as REAL.
                values.put(field.getName(), ((Number) value).longValue());
            } else {
                values.put(field.getName(), value == null ? null : String.valueOf(value));
            }
        }
        return values;
    }

    private String table(Class<?> type) throws DbException {
        String name = type.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
        if (!mTables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            for (Field field : columns(type)) {
                boolean number = field.getType().isPrimitive() || Number.class.isAssignableFrom(field.getType());
                sql.append(field.getName()).append(field.getName().equals("id") ? " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        : number ? " INTEGER, " : " TEXT, ");
            }
            execNonQuery(sql.substring(0, sql.length() - 2) + ")");
            mTables.add(type);
        }
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
