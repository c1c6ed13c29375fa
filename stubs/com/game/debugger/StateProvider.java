// Stand-in for the debugger program's provider behind content://com.game.debugger.state/state (another app).
package com.game.debugger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each package's log state: query with selection "pkg=?" gives a "state" column; update with pkg/state
 * stores it (insert or update) and notifies the uri's observers.
 */
public class StateProvider extends ContentProvider {
    private final Map<String, Integer> states = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"state"});
        Integer state = states.get(selectionArgs[0]);
        if (state != null) {
            cursor.addRow(new Object[]{state});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (this) {
            states.put(values.getAsString("pkg"), values.getAsInteger("state"));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
