/*
 * Reads and writes an on/off state for this app's package, held by an external content provider.
 * The constructor registers an observer on the provider URI, so the listener receives a freshly
 * queried state on each change notification. IsTurnOn and SetTurnOn take the application context
 * from UnityPlayer.currentActivity and return false when no activity is set. Otherwise they
 * delegate to the static query and update helpers.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class GameState {
    private static final Uri URI = Uri.parse("content://com.game.debugger.state/state");

    public GameState(ILogWatcherStateListener listener)
    {
        Activity activity = UnityPlayer.currentActivity;
        // With no current activity or no listener, the constructor returns without registering, so
        // no change is ever reported.
        if (activity == null)
            return;
        if (listener == null)
            return;

        final Context context = activity.getApplicationContext();
        final String packageName = context.getPackageName();
        try {
            // Descendant notifications are enabled, so changes under this path also fire onChange;
            // any exception from registering is swallowed, leaving the listener unregistered.
            context.getContentResolver().registerContentObserver(
                    URI, true,
                    new ContentObserver(null)
                    {
                        public void onChange(boolean selfChange) {
                            // Re-queries the provider on every notification, so the listener
                            // always gets the current stored value.
                            listener.OnStateChanged(GameState.IsGameTurnOn(context, packageName));
                        }
                    });
        }
        catch (Exception e)
        {}
    }

    //获取游戏打印状态
    public boolean IsTurnOn()
    {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
            return false;

        Context context = activity.getApplicationContext();
        return IsGameTurnOn(context, context.getPackageName());
    }

    //设置游戏打印状态
    public boolean SetTurnOn(boolean turnOn)
    {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
            return false;

        Context context = activity.getApplicationContext();
        return SetGameState(context, context.getPackageName(), turnOn ? 1 : 0);
    }

    private static boolean IsGameTurnOn(Context context, String packageName) {
        if(context == null)
            return false;
        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return false;
        }
        // Selects the state column for rows whose pkg matches; only the first row is read, and
        // only a value of exactly 1 counts as on.
        Cursor cursor = cr.query(URI,
                new String[] {"state"}, "pkg=?", new String[]{ packageName }, null);
        if(cursor == null)
            return false;
        if(cursor.moveToFirst()) {
            int state = cursor.getInt(0);
            cursor.close();
            return state == 1;
        }
        // The cursor is closed on both the found and not-found paths.
        cursor.close();
        return false;
    }

    private static boolean SetGameState(Context context, String packageName, int state) {
        if(context == null)
            return false;
        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return false;
        }
        if(TextUtils.isEmpty(packageName))
            return false;

        ContentValues cv = new ContentValues();
        cv.put("pkg", packageName);
        cv.put("state", state);
        // No where clause is passed, so which rows change depends on how the provider handles the
        // pkg value; success needs at least one updated row, and no insert is attempted when none
        // match.
        int rows = cr.update(URI, cv, null, null);
        return rows > 0;
    }

}
