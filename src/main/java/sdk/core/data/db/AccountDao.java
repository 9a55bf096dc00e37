/*
 * Keeps saved accounts in a SQLite table keyed by uid, opened through a helper that is rebuilt
 * whenever ResourceUtils' context changes. Saves and deletes end by rereading the table, newest
 * time first, into SdkConfig.savedAccounts, while updateToken changes only the row. query hands
 * out a cursor the caller must close.
 */
package sdk.core.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on the device (SQLite table "accounts", one row per uid). Each save or delete
 * also renews SdkConfig.savedAccounts, the names most recent first.
 */
public class AccountDao {
    static final String TABLE = "accounts";
    private static Helper helper;
    private static Context helperContext;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "wy_accounts.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // uid is the primary key, which is what lets the CONFLICT_REPLACE insert in
            // saveAccount replace an older row for the same uid.
            db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, account TEXT, pwd TEXT, token TEXT,"
                    + " login_type TEXT, phone TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        // A context other than the one the helper was built with, for example after
        // ResourceUtils.init with a new context, opens the database through a fresh helper.
        if (helper == null || helperContext != ResourceUtils.getContext()) {
            helperContext = ResourceUtils.getContext();
            helper = new Helper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Inserts the account, or replaces the row with the same uid; its time becomes now.
     */
    public static void saveAccount(String uid, String account, String pwd, String token, String loginType, String phone) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("account", account);
        values.put("pwd", pwd);
        values.put("token", token);
        values.put("login_type", loginType);
        values.put("phone", phone);
        values.put("time", System.currentTimeMillis());
        // The replaced row takes the new time, so an account saved again moves to the head of
        // query's order.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        refreshSavedAccounts();
    }

    public static void updateToken(String uid, String token) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        // The time moves too, but savedAccounts is not reread here; its order changes at the next
        // save, delete or refreshSavedAccounts.
        values.put("time", System.currentTimeMillis());
        db().update(TABLE, values, "uid = ?", new String[]{uid});
    }

    public static void delete(String whereClause, String[] whereArgs) {
        // A null whereClause removes every row, as SQLiteDatabase.delete does.
        db().delete(TABLE, whereClause, whereArgs);
        refreshSavedAccounts();
    }

    /**
     * All saved accounts, most recent first.
     */
    public static Cursor query() {
        return db().query(TABLE, null, null, null, null, null, "time DESC");
    }

    public static void refreshSavedAccounts() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = query()) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("account")));
            }
        }
        // A new list replaces the old one, so anyone holding the previous list keeps its old
        // contents.
        SdkConfig.savedAccounts = names;
    }
}
