// Stand-in for LitePal's org.litepal.crud.ClusterQuery, not served by Maven Central:
// a small working replacement written for this project.
package org.litepal.crud;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;

public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    // conditions[0] is the WHERE clause, the rest its bound arguments.
    public <T> T findFirst(Class<T> type) {
        boolean hasWhere = conditions != null && conditions.length > 0;
        String sql = "SELECT * FROM " + DataSupport.table(type) + (hasWhere ? " WHERE " + conditions[0] : "") + " LIMIT 1";
        String[] args = hasWhere ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        Cursor c = DataSupport.db(type).rawQuery(sql, args);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T result = ctor.newInstance();
            for (Field f : DataSupport.fields(type)) {
                DataSupport.read(c, result, f);
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
    }
}
