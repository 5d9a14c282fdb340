/*
 * Runs SQL against a database opened in the constructor and returns simple results: a success flag
 * for statements, a list of names, or a single value. Every method closes the database in its
 * finally block, so an instance supports one call, and callers create a new SqlExecutor per
 * statement. Failures are caught and printed rather than thrown. They surface only as a false
 * flag, an empty list or a null value.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.logging.LogUtils2;

/**
 * 用于sql执行与查询操作
 */
public class SqlExecutor {

    public SQLiteDatabase database;
    public DatabaseOpenHelper helper;

    /**
     * A new DatabaseOpenHelper is made for every instance, and the database stays open only until
     * the first method call closes it.
     */
    public SqlExecutor(Context context) {
        helper = new DatabaseOpenHelper(context);
        database = helper.getReadableDatabase();
    }

    /**
     * 带数组参数的sql插入方法
     */
    public boolean executeWithArgs(String sql, Object[] whereArgs) {
        boolean result = false;
        try {
            // The values in whereArgs bind to the ? placeholders in order. Any exception, such as
            // a constraint error or a wrong argument count, leaves result false.
            database.execSQL(sql, whereArgs);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
            LogUtils2.log("数据插入数据库中状态：" + result);
        }
        return result;
    }

    /**
     * 用于查询返回多条结果的sql
     */
    public ArrayList<String> queryList(String sql) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Only the name column is read, whatever the select list holds, so the query must
                // return a column called name or the catch block ends the loop.
                String clos_value = cursor.getString(cursor.getColumnIndex("name"));
                list.add(clos_value);
                LogUtils2.log("while循环下面的for循环拿到的数据clos_value为：" + clos_value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        // The list is empty both when no rows match and when the query fails, and callers cannot
        // tell these apart.
        return list;
    }

    /**
     * 用于查询返回单条结果的sql
     */
    public String queryFirstValue(String sql) {
        Cursor cursor = null;
        String clos_value = null;
        try {
            cursor = database.rawQuery(sql, null);
            // Every row is visited and each overwrites clos_value, so with several matches the
            // value from the last row is returned. The method returns null when there are no rows
            // or the query fails.
            while (cursor.moveToNext()) {
                clos_value = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return clos_value;
    }

    /**
     * 执行不带参数的sql语句
     */
    public boolean execute(String sql) {
        boolean result = false;
        try {
            database.execSQL(sql);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
            LogUtils2.log("数据表清理数据库中状态：" + result);
        }
        return result;
    }
}
