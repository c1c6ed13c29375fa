/*
 * Checks that `GameState` stores an on/off flag for this app's package in the state content
 * provider and reads it back. It also checks that the listener hears each stored value. A missing
 * row, an empty package name or an unset current activity all read as off. Rows are checked
 * directly through the provider with a query by package.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.game.debugger.StateProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
    /**
     * Built from the same authority the provider is registered under in the setup.
     */
    private static final Uri URI = Uri.parse("content://com.game.debugger.state/state");

    private Activity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(StateProvider.class, "com.game.debugger.state");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    /**
     * Returns the stored state for the package, or -1 when no row exists for it.
     */
    private int storedState(String pkg) {
        try (Cursor cursor = activity.getContentResolver().query(URI, new String[]{"state"}, "pkg=?", new String[]{pkg}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void listenerHearsTheStateThisPackageStores() {
        List<Boolean> heard = new ArrayList<>();
        // The listener is passed each value as it is stored: first true, then false.
        GameState gameState = new GameState(heard::add);
        assertTrue(gameState.SetTurnOn(true));
        assertEquals(1, storedState(activity.getPackageName()));
        assertTrue(gameState.IsTurnOn());
        assertTrue(gameState.SetTurnOn(false));
        assertEquals(0, storedState(activity.getPackageName()));
        assertFalse(gameState.IsTurnOn());
        assertEquals(Arrays.asList(true, false), heard);
    }

    @Test
    public void missingRowEmptyPackageOrNoActivityReadFalse() throws Exception {
        GameState gameState = new GameState(null);
        assertFalse(gameState.IsTurnOn());

        // `SetGameState` is private and static, so it is reached through reflection to test a call
        // with an empty package.
        Method setGameState = GameState.class.getDeclaredMethod("SetGameState", Context.class, String.class, int.class);
        setGameState.setAccessible(true);
        // An empty package name is refused: the call returns false and no row is written.
        assertFalse((Boolean) setGameState.invoke(null, activity, "", 1));
        assertEquals(-1, storedState(""));

        // Without a current activity, `SetTurnOn` has no context to write through, so it returns
        // false and leaves no row.
        UnityPlayer.currentActivity = null;
        assertFalse(gameState.SetTurnOn(true));
        assertFalse(gameState.IsTurnOn());
        assertEquals(-1, storedState(activity.getPackageName()));
    }
}
