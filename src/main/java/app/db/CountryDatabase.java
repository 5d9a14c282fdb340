/*
 * Static helpers that insert, look up and clear rows of a country table with name and value
 * columns. Each call builds its own SqlExecutor, which opens the database and closes it after its
 * one statement. insertCountry and initDatabase also keep a shared DatabaseOpenHelper in the
 * static helper field. queryValue returns the value column for an exact name match, and
 * queryCountry returns the name column of every row whose name contains the given text.
 */
package app.db;

import android.content.Context;

import java.util.ArrayList;

import app.logging.LogUtils2;

/**
 * 数据库dao操作工具
 */
public class CountryDatabase {

    /**
     * Shared across calls: initDatabase replaces it each time it runs, and insertCountry creates
     * it only if it is still null.
     */
    public static DatabaseOpenHelper helper;

    /**
     * 插入数据库
     */
    public static void insertCountry(Context context, Object[] args) {
        LogUtils2.log("插入数据到数据库表：" + "country" + "中:" + args.toString());
        SqlExecutor sqlExecutor = new SqlExecutor(context);
        if (helper == null) {
            helper = new DatabaseOpenHelper(context);
        }
        helper.getWritableDatabase();
        // The elements of args bind to the placeholders in order, so args must hold the name first
        // and the value second, for example {"France", "33"}.
        sqlExecutor.executeWithArgs("insert into country ( name , value ) values ( ? , ? )", args);
    }

    /**
     * 初始化数据库的方法：调用该方法会根据需要创建或升级数据库
     */
    public static void initDatabase(Context context) {
        helper = new DatabaseOpenHelper(context);
        helper.getReadableDatabase();
    }

    /**
     * 按名称查询value
     */
    public static String queryValue(Context context, String country) {
        SqlExecutor queryExecutor = new SqlExecutor(context);
        // escape quotes so the name stays inside the sql string literal
        String safeCountry = country == null ? null : country.replace("'", "''");
        String str = queryExecutor.queryFirstValue("select value from country where name = '" + safeCountry + "'");
        return str;
    }

    /**
     * 查询国家
     */
    public static ArrayList<String> queryCountry(Context context, String country) {
        SqlExecutor queryExecutor = new SqlExecutor(context);
        ArrayList<String> phoneList = new ArrayList<String>();
        // escape quotes so the name stays inside the sql string literal
        String safeCountry = country == null ? null : country.replace("'", "''");
        // The earlier empty list is replaced by what queryList returns, which is the name column
        // of each matching row, so searching "an" returns every stored name containing "an".
        phoneList = queryExecutor.queryList("select * from country where name like '%" + safeCountry + "%'");
        LogUtils2.log("查询完毕，返回数据：" + phoneList.size());
        return phoneList;
    }

    /**
     * 清理表数据：country
     */
    public static void clearCountry(Context context) {
        SqlExecutor sqlExecutor = new SqlExecutor(context);
        sqlExecutor.execute("delete from country");
    }
}
