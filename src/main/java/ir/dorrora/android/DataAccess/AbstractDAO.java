/*
 * Maps plain objects to SQLite tables by reflection: the table is the class's simple name and the
 * columns are its declared field names in declaration order. Every instance shares one static
 * database handle, opened by the first constructor. Writes build ContentValues from field values
 * and skip any field named id. Reads request the same field list as columns and copy each cursor
 * column into a new instance, advancing one column index per field. Dates are stored as medium
 * pt-BR text and parsed back with the same format, and SQLite errors on writes are swallowed and
 * reported as 0.
 */
package ir.dorrora.android.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import ir.dorrora.android.Framework.Logging.CustomLogger;

import java.lang.reflect.Field;
import java.sql.SQLDataException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class AbstractDAO implements IAbstractDAO {
    /**
     * Shared by every AbstractDAO, so building a new DAO for each call reuses the database that
     * the first one opened.
     */
    public static SQLiteDatabase db;
    private final ReentrantLock lock = new ReentrantLock();

    public AbstractDAO(Context context) {

        // Opened once; if opening throws SQLiteException the handle stays null and the next
        // constructor tries again.
        if (db == null) {
            DBHelper dBHelper = new DBHelper(context);
            try {
                db = dBHelper.writeDatabase();
                // DBHelper.onUpgrade runs with versions 0 and 0 right after the first open, before
                // any query uses the handle.
                dBHelper.onUpgrade(db, 0, 0);
            } catch (SQLiteException ex) {
            }


        }
    }

    @Override
    public long insert(Object object) throws Exception {

        ContentValues values = new ContentValues();

        // Field order comes from getDeclaredFields, and each field name has to match a column of
        // the table named after the class.
        Field[] fs = object.getClass().getDeclaredFields();
        for (Field field : fs) {
            Log.e("field name ", field.getName());
            try {
                field.setAccessible(true);

                // Any field named id, in any letter case, is left out so that SQLite assigns the
                // key.
                if (field.getName().toLowerCase().equals("id")) {
                    continue;
                } else if (field.getType().equals(String.class)) {
                    if (field.get(object).toString() == "")
                        continue;
                    // A null String field throws NullPointerException on toString; neither catch
                    // below handles it, so the exception leaves insert.
                    values.put(field.getName(), field.get(object).toString());
                } else if (field.getType().equals(int.class) || field.getType().equals(Integer.class)) {
                    values.put(field.getName(), Integer.parseInt(field.get(object).toString()));
                } else if (field.getType().equals(Date.class)) {
                    // Uses the same medium pt-BR format that the select methods parse, so dates
                    // round-trip as text.
                    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("pt", "BR"));
                    values.put(field.getName(), df.format(field.get(object)));
                } else if (field.getType().equals(double.class)) {
                    values.put(field.getName(), Double.parseDouble(field.get(object).toString()));
                } else if (field.getType().equals(boolean.class)) {
                    // ContentValues stores booleans as SQLite integers 1 or 0, which the readers
                    // turn back into true when greater than zero.
                    values.put(field.getName(), Boolean.parseBoolean(field.get(object).toString()));
                }

            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                Log.e("Exception1 : ", e1.getMessage());
                CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "Insert", e1);
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
                Log.e("Exception2 : ", e1.getMessage());
                CustomLogger.get_Instance().Error(this.getClass().getSimpleName(), "Insert", e1);
            }
        }

        long result = 0;

        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure; an exception here
            // leaves the result at 0.
            result = db.insert(object.getClass().getSimpleName(), null, values);
        } catch (Exception e1) {
        }

        return result;
    }

    @Override
    public int update(Object object, String where) throws Exception {

        ContentValues values = new ContentValues();
        Field[] fs = object.getClass().getDeclaredFields();
        for (Field field : fs) {
            try {
                field.setAccessible(true);

                if (field.getName().toLowerCase().equals("id")) {
                    continue;
                } else if (field.getType().equals(String.class)) {
                    // Unlike insert, every String field is written here, so empty strings
                    // overwrite existing column values.
                    values.put(field.getName(), field.get(object).toString());
                } else if (field.getType().equals(int.class)) {
                    values.put(field.getName(), Integer.parseInt(field.get(object).toString()));
                } else if (field.getType().equals(Date.class)) {
                    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("pt", "BR"));
                    values.put(field.getName(), df.format(field.get(object)));
                } else if (field.getType().equals(double.class)) {
                    values.put(field.getName(), Double.parseDouble(field.get(object).toString()));
                } else if (field.getType().equals(boolean.class)) {
                    values.put(field.getName(), Boolean.parseBoolean(field.get(object).toString()));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        int result = 0;
        try {
            // The where text goes in as raw SQL with no bound arguments, so callers have to escape
            // values themselves; the result is the affected row count, or 0 on exception.
            result = db.update(object.getClass().getSimpleName(), values, where, null);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int update(String moduleName, Map<String, String> values, String where) throws Exception {

        ContentValues contentValues = new ContentValues();
        for (Map.Entry<String, String> pair : values.entrySet()) {
            contentValues.put(pair.getKey(), pair.getValue());
        }
        int result = 0;
        try {
            result = db.update(moduleName, contentValues, where, null);
        } catch (Exception e) {
        }
        return result;
    }


    @Override
    public int delete(Class<?> tableName, String where) throws Exception {

        int result = 0;
        try {
            // The table is the class's simple name; returns the deleted row count, or 0 when
            // SQLite throws.
            result = db.delete(tableName.getSimpleName(), where, null);
        } catch (Exception e) {
        }
        return result;

    }

    @Override
    public Object selectOne(Class<?> tableName, String cause, String orderBy) throws Exception {

        // The column list comes from getColumns over the same field array walked below, which
        // keeps cursor index i in step with each field.
        Cursor cursor = db.query(tableName.getSimpleName(), this.getColumns(tableName.getDeclaredFields()), cause, null, null, null, orderBy);
        // Only the first row is mapped; any further matches are ignored.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            try {

                Object o = tableName.newInstance();
                int i = 0;
                Field[] fs = tableName.getDeclaredFields();
                for (Field field : fs) {

                    field.setAccessible(true);

                    if (field.getType().equals(String.class)) {
                        // Null text columns become empty strings here, whereas selectMany stores
                        // null.
                        field.set(o, cursor.getString(i) == null ? "" : cursor.getString(i));
                    } else if (field.getType().equals(int.class) || field.getType().equals(Integer.class)) {
                        // int and Integer fields both read with getInt, which gives 0 for a null
                        // column.
                        field.set(o, cursor.getInt(i));
                    } else if (field.getType().equals(Date.class)) {
                        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("pt", "BR"));
                        field.set(o, cursor.getString(i) == null ? null : df.parse(cursor.getString(i)));
                    } else if (field.getType().equals(double.class)) {
                        field.set(o, cursor.getDouble(i));
                    } else if (field.getType().equals(boolean.class)) {
                        // Booleans are read as integers, true for any value above zero.
                        field.set(o, cursor.getInt(i) > 0 ? true : false);
                    } else if (field.getType().getName().toLowerCase().equals("java.util.List".toLowerCase())) {
                        // List fields are not among the columns (see getColumns), so they keep the
                        // column index unchanged. Other fields take their column unread.
                        continue;
                    }

                    i++;
                }

                cursor.close();
                return o;

            } catch (InstantiationException e) {
                // A reflective or date-parse failure is printed and falls through to return null,
                // the same result as no match.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return null;
    }


    @Override
    public List<?> selectMany(Class<?> tableName, String cause) throws Exception {

        Cursor cursor = db.query(tableName.getSimpleName(), this.getColumns(tableName.getDeclaredFields()), cause, null, null, null, null);
        cursor.moveToFirst();

        List<Object> bases = new ArrayList<>();

        // With no rows the method returns null, not an empty list, so callers need a null check.
        if (cursor.getCount() > 0) {
            do {
                try {
                    // The model class needs an accessible no-argument constructor for newInstance.
                    Object o = tableName.newInstance();
                    int i = 0;
                    Field[] fs = o.getClass().getDeclaredFields();
                    for (Field field : fs) {
                        // List fields are skipped before i advances because getColumns leaves them
                        // out of the column list.
                        if(field.getType().getName().toLowerCase().equals("java.util.List".toLowerCase()))
                            continue;
                        field.setAccessible(true);
                        if (field.getType().equals(String.class)) {
                            field.set(o, cursor.getString(i));
                        } else if (field.getType().equals(int.class)) {
                            field.set(o, cursor.getInt(i));
                        } else if (field.getType().equals(long.class)) {
                            field.set(o, cursor.getLong(i));
                        } else if (field.getType().equals(Date.class)) {
                            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("pt", "BR"));
                            field.set(o, cursor.getString(i) == null ? null : df.parse(cursor.getString(i)));
                        } else if (field.getType().equals(double.class)) {
                            field.set(o, cursor.getDouble(i));
                        }
                        // Every non-List field advances the index, including types with no branch
                        // here, such as boolean, which keep their default value.
                        i++;
                    }
                    // A row whose mapping throws is not added, and the loop moves on to the next
                    // row.
                    bases.add(o);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return bases;
        }
        cursor.close();
        return null;
    }

    /**
     * Same mapping as the two-argument form, plus an order clause and boolean fields read as
     * integer greater than zero.
     */
    public List<?> selectMany(Class<?> tableName, String cause, String orderBy) throws Exception {

        Cursor cursor = db.query(tableName.getSimpleName(), this.getColumns(tableName.getDeclaredFields()), cause, null, null, null, orderBy);
        cursor.moveToFirst();

        List<Object> bases = new ArrayList<>();

        if (cursor.getCount() > 0) {
            do {
                try {

                    Object o = tableName.newInstance();
                    int i = 0;
                    Field[] fs = o.getClass().getDeclaredFields();
                    for (Field field : fs) {
                        if(field.getType().getName().toLowerCase().equals("java.util.List".toLowerCase()))
                            continue;
                        field.setAccessible(true);
                        if (field.getType().equals(String.class)) {
                            field.set(o, cursor.getString(i));
                        } else if (field.getType().equals(int.class)) {
                            field.set(o, cursor.getInt(i));
                        } else if (field.getType().equals(long.class)) {
                            field.set(o, cursor.getLong(i));
                        } else if (field.getType().equals(Date.class)) {
                            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("pt", "BR"));
                            field.set(o, cursor.getString(i) == null ? null : df.parse(cursor.getString(i)));
                        } else if (field.getType().equals(double.class)) {
                            field.set(o, cursor.getDouble(i));
                        }  else if (field.getType().equals(boolean.class)) {
                            field.set(o, cursor.getInt(i) > 0 ? true : false);
                        }
                        i++;
                    }
                    bases.add(o);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return bases;
        }
        cursor.close();
        return null;
    }

    public List<?> selectMany(Class<?> tableName, String cause, String limit, String order) throws Exception {
        // limit uses SQLite's "offset,count" form, applied after ordering: "500,500" skips 500
        // rows and returns up to the next 500.
        Cursor cursor = db.query(tableName.getSimpleName(), this.getColumns(tableName.getDeclaredFields()), cause, null, null, null, order, limit);
        cursor.moveToFirst();

        List<Object> bases = new ArrayList<>();

        if (cursor.getCount() > 0) {
            do {
                try {

                    Object o = tableName.newInstance();
                    int i = 0;
                    Field[] fs = o.getClass().getDeclaredFields();
                    for (Field field : fs) {
                        if(field.getType().getName().toLowerCase().equals("java.util.List".toLowerCase()))
                            continue;
                        field.setAccessible(true);
                        if (field.getType().equals(String.class)) {
                            field.set(o, cursor.getString(i));
                        } else if (field.getType().equals(int.class)) {
                            field.set(o, cursor.getInt(i));
                        } else if (field.getType().equals(long.class)) {
                            field.set(o, cursor.getLong(i));
                        } else if (field.getType().equals(Date.class)) {
                            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("pt", "BR"));
                            field.set(o, cursor.getString(i) == null ? null : df.parse(cursor.getString(i)));
                        } else if (field.getType().equals(double.class)) {
                            field.set(o, cursor.getDouble(i));
                        }
                        i++;
                    }
                    bases.add(o);

                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
            return bases;
        }
        cursor.close();
        return null;
    }

    public String getTableName() throws Exception {
        // Walks every table name in sqlite_master and keeps only the last one returned, or an
        // empty string when there are none.
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null);
        String result = "";
        if (c.moveToFirst()) {
            do {
                result = c.getString(0);
            } while (c.moveToNext());
        }
        return result;
    }

    @Override
    public void truncated(String tableName) throws SQLDataException {
        // Deletes all rows but keeps the table; the name is concatenated into the SQL.
        db.execSQL("delete from " + tableName);
    }

    public void truncated(String tableName, String cause) throws SQLDataException {
        // cause is raw SQL appended after where.
        db.execSQL("delete from " + tableName + " where " + cause);
    }

    @Override
    public long Count(String tableName) throws Exception {
        // simpleQueryForLong returns the single count value from the compiled statement.
        SQLiteStatement statement = db.compileStatement("select count(*) from  " + tableName);
        long count = statement.simpleQueryForLong();
        return count;
    }

    /**
     * Builds the query column list in declared-field order, skipping List-typed fields; i is
     * always the next free slot.
     */
    private String[] getColumns(Field[] fields) {
        int i = 0;
        String[] columns = new String[fields.length];
        for (Field field : fields) {
            if(field.getType().getName().toLowerCase().equals("java.util.List".toLowerCase()))
                continue;
            columns[i] = field.getName();
            i++;
        }
        return columns;
    }
}
