package com.brasadex.android.edge;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the device's contacts provider, which the host (Robolectric) does not serve. It
 * keeps the rows a run inserts (one row per phone number or photo, with the ContactsContract
 * column names: display_name, data1 the number, is_primary, times_contacted, contact_id, lookup,
 * data15 the photo) in an in-memory SQLite table, and answers queries on Phone.CONTENT_URI,
 * Data.CONTENT_URI and Contacts.CONTENT_URI from it. Register it for ContactsContract.AUTHORITY.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " lookup TEXT, display_name TEXT, data1 TEXT, is_primary INTEGER DEFAULT 0,"
                + " times_contacted INTEGER DEFAULT 0, data15 BLOB)");
        return true;
    }

    /**
     * Phones are the rows with a number; contacts are one row per contact_id, with it as _id.
     */
    private String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/data/phones")) {
            return "(SELECT * FROM data WHERE data1 IS NOT NULL)";
        } else if (path.startsWith("/contacts")) {
            return "(SELECT contact_id AS _id, lookup, display_name, times_contacted FROM data"
                    + " GROUP BY contact_id)";
        }
        return "data";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null ? "*" : android.text.TextUtils.join(", ", projection));
        sql.append(" FROM ").append(table(uri));
        if (selection != null && !selection.isEmpty()) {
            sql.append(" WHERE ").append(selection);
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        return db.rawQuery(sql.toString(), selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("data", null, values);
        return Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("data", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("data", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
