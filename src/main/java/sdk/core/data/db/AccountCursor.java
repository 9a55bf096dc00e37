/*
 * Wraps a cursor over the accounts table and builds an AccountInfo from the row it points at, so
 * the caller must move it onto a row first.
 */
package sdk.core.data.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * Reads the current row of an AccountDao query as an AccountInfo.
 */
public class AccountCursor extends CursorWrapper {

    public AccountCursor(Cursor cursor) {
        super(cursor);
    }

    public AccountInfo getAccountInfo() {
        return new AccountInfo(text("uid"), text("account"), text("pwd"), text("token"), text("login_type"), text("phone"),
                getLong(getColumnIndexOrThrow("time")));
    }

    private String text(String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query lacks the column.
        return getString(getColumnIndexOrThrow(column));
    }
}
