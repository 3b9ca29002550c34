// Stand-in for LitePal's org.litepal.crud.DataSupport, not served by Maven Central:
// a small working replacement written for this project.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataSupport {

    /**
     * In this stub each call inserts a new row and then sets the id field to the new row id,
     * whereas LitePal's save() on an object that is already saved updates its row.
     */
    public boolean save() {
        long rowId = db(getClass()).insert(table(getClass()), null, values());
        if (rowId == -1) {
            return false;
        }
        try {
            for (Field f : fields(getClass())) {
                if (isId(f)) {
                    f.set(this, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Here every non-id field, nulls and zeros included, is written to the row with that id,
     * whereas LitePal's update skips fields still at their default values unless setToDefault
     * names them.
     */
    public int update(long id) {
        return db(getClass()).update(table(getClass()), values(), "id = ?", new String[]{String.valueOf(id)});
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    private ContentValues values() {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                if (isId(f)) {
                    continue;
                }
                Object v = f.get(this);
                String col = column(f);
                if (v == null) {
                    cv.putNull(col);
                } else if (v instanceof Boolean) {
                    cv.put(col, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    cv.put(col, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    cv.put(col, ((Number) v).longValue());
                } else {
                    cv.put(col, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    static String table(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.ROOT);
    }

    static String column(Field f) {
        return f.getName().toLowerCase(Locale.ROOT);
    }

    static boolean isId(Field f) {
        return "id".equals(column(f));
    }

    // Persisted fields: non-static, non-transient, declared up to (excluding) DataSupport.
    static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = type; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    // The database with the class's table created when missing.
    static SQLiteDatabase db(Class<?> type) {
        // The table is only ever created, never altered, so a field added later gets no column
        // here, unlike LitePal, which upgrades its tables when its configured version rises.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(type)) {
            if (!isId(f)) {
                sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
            }
        }
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        if (t == int.class || t == long.class || t == boolean.class || t == Integer.class || t == Long.class
                || t == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }

    static void read(Cursor c, Object target, Field f) throws IllegalAccessException {
        int i = c.getColumnIndex(column(f));
        if (i < 0 || c.isNull(i)) {
            return;
        }
        Class<?> t = f.getType();
        Object v;
        if (t == String.class) {
            v = c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            v = c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            v = c.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            v = c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            v = c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            v = c.getDouble(i);
        } else {
            return;
        }
        f.set(target, v);
    }
}
