// Stand-in for the SDK host's saved logins: one row per channel key in SQLite, holding the login
// result as JSON; every statement takes its values as parameters.
package com.tencent.imsdk.sns.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.imsdk.tool.etc.IMLogger;

public class IMLoginSqlLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "imsdk_login.db";
    private static final int DB_VERSION = 1;

    public IMLoginSqlLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS login_data (channel_key TEXT PRIMARY KEY, login_json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public static synchronized boolean SaveLoginData(Context context, IMLoginResult result, String channelKey) {
        if (context == null || result == null || channelKey == null) {
            IMLogger.w("SaveLoginData context, result or key is null");
            return false;
        }
        IMLoginSqlLiteHelper helper = new IMLoginSqlLiteHelper(context);
        try {
            helper.getWritableDatabase().execSQL(
                    "INSERT OR REPLACE INTO login_data (channel_key, login_json) VALUES (?, ?)",
                    new Object[] {channelKey, result.toJSONString()});
            return true;
        } catch (Exception e) {
            IMLogger.w("SaveLoginData failed : " + e.getMessage());
            return false;
        } finally {
            helper.close();
        }
    }

    /** Null when nothing is saved under the key. */
    public static synchronized IMLoginResult GetLoginData(Context context, String channelKey) {
        if (context == null || channelKey == null) {
            return null;
        }
        IMLoginSqlLiteHelper helper = new IMLoginSqlLiteHelper(context);
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().rawQuery(
                    "SELECT login_json FROM login_data WHERE channel_key = ?", new String[] {channelKey});
            return cursor.moveToFirst() ? new IMLoginResult(cursor.getString(0)) : null;
        } catch (Exception e) {
            IMLogger.w("GetLoginData failed : " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
    }

    public static synchronized void DeleteLoginData(Context context, String channelKey) {
        if (context == null || channelKey == null) {
            return;
        }
        IMLoginSqlLiteHelper helper = new IMLoginSqlLiteHelper(context);
        try {
            helper.getWritableDatabase().execSQL("DELETE FROM login_data WHERE channel_key = ?",
                    new Object[] {channelKey});
        } catch (Exception e) {
            IMLogger.w("DeleteLoginData failed : " + e.getMessage());
        } finally {
            helper.close();
        }
    }
}
