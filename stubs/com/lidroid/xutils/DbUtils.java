// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils: stores beans in SQLite by reflection, one table per class, values bound as parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private static final String TAG = "DbUtils";
    private static final String ID = "_id";

    private final SQLiteOpenHelper helper;
    private final Set<String> knownTables = new HashSet<String>();
    private boolean debug;

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    private DbUtils(DaoConfig config) {
        helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made on the first save of each bean class.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The only version in use is 1.
            }
        };
    }

    /**
     * Each call builds a new instance, while xUtils 2 keeps one DbUtils per database name and
     * hands that same instance back.
     */
    public static DbUtils create(DaoConfig config) {
        return new DbUtils(config);
    }

    /** When on, every SQL statement is logged. */
    public void configDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized void save(Object entity) throws DbException {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            insert(db, entity);
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException("save failed: " + e, e);
        }
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    insert(db, entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException("saveAll failed: " + e, e);
        }
    }

    /** Deletes the matching rows; does nothing while the class has no table. */
    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String table = tableName(entityType);
            if (!tableExists(db, table)) {
                return;
            }
            String sql = "DELETE FROM \"" + table + "\" WHERE " + where.toSql();
            log(sql);
            SQLiteStatement statement = db.compileStatement(sql);
            try {
                bind(statement, 1, where.getValue());
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException("delete failed: " + e, e);
        }
    }

    /** The first matching bean, or null when none matches or the class has no table yet. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> rows = query(selector, true);
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        return (T) rows.get(0);
    }

    /** An ArrayList of the matching beans, or null while the class has no table. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, false);
    }

    private ArrayList<Object> query(Selector selector, boolean firstOnly) throws DbException {
        Class<?> type = selector.getEntityType();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String table = tableName(type);
            if (!tableExists(db, table)) {
                return null;
            }
            StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
            final WhereBuilder where = selector.getWhere();
            if (where != null) {
                sql.append(" WHERE ").append(where.toSql());
            }
            if (selector.getOrderBy() != null) {
                sql.append(" ORDER BY ").append(selector.getOrderBy());
            }
            if (firstOnly) {
                sql.append(" LIMIT 1");
            }
            log(sql.toString());
            SQLiteDatabase.CursorFactory factory = new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver,
                                        String editTable, SQLiteQuery query) {
                    if (where != null) {
                        bind(query, 1, where.getValue());
                    }
                    return new SQLiteCursor(driver, editTable, query);
                }
            };
            Cursor cursor = db.rawQueryWithFactory(factory, sql.toString(), null, null);
            try {
                ArrayList<Object> result = new ArrayList<Object>();
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                List<Field> fields = columnFields(type);
                while (cursor.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0) {
                            readColumn(cursor, index, field, entity);
                        }
                    }
                    result.add(entity);
                }
                return result;
            } finally {
                cursor.close();
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException("query failed: " + e, e);
        }
    }

    private void insert(SQLiteDatabase db, Object entity) throws DbException, ReflectiveOperationException {
        Class<?> type = entity.getClass();
        String table = tableName(type);
        List<Field> fields = columnFields(type);
        if (!tableExists(db, table)) {
            // Unlike xUtils 2, no id field or @Id annotation is read: the table gets its own _id
            // column, and every field from columnFields becomes a column.
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                    .append(table).append("\" (\"").append(ID)
                    .append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields) {
                create.append(", \"").append(field.getName()).append("\" ").append(columnType(field));
            }
            create.append(')');
            log(create.toString());
            db.execSQL(create.toString());
            knownTables.add(table);
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field field : fields) {
            if (names.length() > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append('"').append(field.getName()).append('"');
            marks.append('?');
        }
        String sql = "INSERT INTO \"" + table + "\" (" + names + ") VALUES (" + marks + ")";
        log(sql);
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (int i = 0; i < fields.size(); i++) {
                bind(statement, i + 1, fields.get(i).get(entity));
            }
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    private boolean tableExists(SQLiteDatabase db, String table) {
        if (knownTables.contains(table)) {
            return true;
        }
        Cursor cursor = db.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table});
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                knownTables.add(table);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    /** The non-static, non-transient fields of the class. */
    private static List<Field> columnFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /**
     * Only int, long, double and String map to a column here, and any other field type makes the
     * save fail with DbException, while xUtils 2 also converts types such as boolean, float, Date
     * and byte[].
     */
    private static String columnType(Field field) throws DbException {
        Class<?> type = field.getType();
        if (type == int.class || type == long.class) {
            return "INTEGER";
        }
        if (type == double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        throw new DbException("no column type for field " + field.getName() + " of type "
                + type.getName(), null);
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object entity)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class) {
            field.setInt(entity, cursor.getInt(index));
        } else if (type == long.class) {
            field.setLong(entity, cursor.getLong(index));
        } else if (type == double.class) {
            field.setDouble(entity, cursor.getDouble(index));
        } else if (type == String.class) {
            field.set(entity, cursor.getString(index));
        }
    }

    /** Binds numbers as numbers, so an INTEGER or REAL column compares them by value. */
    private static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Double) {
            program.bindDouble(index, (Double) value);
        } else if (value instanceof Number) {
            program.bindLong(index, ((Number) value).longValue());
        } else {
            program.bindString(index, value.toString());
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }
}
