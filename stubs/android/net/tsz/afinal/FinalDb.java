// Stand-in for the afinal library (net.tsz.afinal): stores plain objects in SQLite, one table per class,
// one column per String or int/long field (found by reflection); a field named id is the autoincrement key.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike afinal, whose save leaves the object's id untouched and whose saveBindId is the call that
 * writes the new key back, this stub's save always writes the inserted row id into the id field.
 */
public class FinalDb {

    private final SQLiteDatabase db;

    private FinalDb(Context context) {
        db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
    }

    public static FinalDb create(Context context) {
        return new FinalDb(context);
    }

    /** Inserts the object and sets its id. */
    public void save(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (!"id".equals(field.getName())) {
                    values.put(field.getName(), value.toString());
                }
            }
            long id = db.insertOrThrow(table(entity.getClass()), null, values);
            Field idField = entity.getClass().getDeclaredField("id");
            idField.setAccessible(true);
            idField.set(entity, (int) id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.query(table(clazz), null, null, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                T entity = clazz.newInstance();
                for (Field field : columns(clazz)) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    if (field.getType() == String.class) {
                        field.set(entity, cursor.isNull(index) ? null : cursor.getString(index));
                    } else if (field.getType() == long.class) {
                        field.setLong(entity, cursor.getLong(index));
                    } else {
                        // Any field that is neither String nor long is read with setInt, so fields
                        // of types afinal also maps, such as boolean or Date, fail here with an
                        // IllegalArgumentException rather than loading.
                        field.setInt(entity, cursor.getInt(index));
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The class's table, created on first use. */
    private String table(Class<?> clazz) {
        String table = clazz.getName().replace('.', '_');
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(clazz)) {
            if (!"id".equals(field.getName())) {
                sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
        }
        db.execSQL(sql.append(")").toString());
        return table;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
