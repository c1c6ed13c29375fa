/*
 * Drives the debugger screen end to end. The debugger is set up with a recording game bridge and a
 * monitor file holding an empty unit list, then a screen opens and reads its config through the
 * game. One test walks the log switch, the version list, the ad JSON editor with its save, and
 * back navigation. The other shows that when the game cannot supply a config, the screen shows a
 * toast and closes. Work that crosses to the game thread is flushed with drain before checks.
 */
package com.unity3d.ads.plugins.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.bridge.DebuggerMessageProtocolImpl;
import com.unity3d.ads.plugins.debugger.bridge.IDebuggerMessageProtocol;
import com.unity3d.ads.plugins.utils.L;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediationDebuggerActivityTest {

    /**
     * Recording game shared with the debugger tests. Its config stays null unless a test sets it,
     * which the second test relies on.
     */
    private final MediationDebuggerTest.Game game = new MediationDebuggerTest.Game();
    private File monitorFile;

    @Before
    public void setUp() throws Exception {
        MediationDebuggerTest.resetDebugger();
        // This local Activity is separate from the game field: it only hosts the debugger and
        // provides the files directory.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        monitorFile = new File(game.getFilesDir(), "ad_config.json");
        try (FileOutputStream out = new FileOutputStream(monitorFile)) {
            out.write("{\"units\":[]}".getBytes("UTF-8"));
        }
        // The bridge is built here, but the config it answers with is set in each test before the
        // screen opens, because the game reads that field only when asked.
        MediationDebugger.getInstance().init(game, false, new DebuggerMessageProtocolImpl(this.game));
    }

    private static void click(Activity activity, int id) {
        // Idling after the click runs anything the click posted to the main thread before the
        // caller asserts.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment fragment(MediationDebuggerActivity activity, Class<?> type) {
        // Fragments are looked up by their simple class name, used as the tag.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void screenShowsLogStateRowsFragmentsAndBack() throws Exception {
        game.config = MediationDebuggerTest.config(true, monitorFile);
        VersionsCollector.saveVersionFromSdk("MAX", "12.6.1", "2.2.8");
        MediationDebuggerActivity activity = Robolectric.buildActivity(MediationDebuggerActivity.class).setup().get();
        Switch switchLog = activity.findViewById(R.id.switch_log);
        // The switch reflects log_on only once the config reply has come back from the game
        // thread.
        MediationDebuggerTest.drain();
        assertTrue(switchLog.isChecked());

        // Turning the switch off first shows that the force-show row turns it back on.
        switchLog.setChecked(false);
        click(activity, R.id.rl_force_show_log);
        assertTrue(switchLog.isChecked());
        assertTrue(L.showLog);

        click(activity, R.id.rl_show_mediation_ver);
        TextView versions = activity.findViewById(R.id.tv_versions);
        assertTrue(versions.getText().toString().contains("MAX : sdk:12.6.1, plugin module:2.2.8"));

        click(activity, R.id.rl_show_ad_json);
        assertTrue(fragment(activity, MediationVersionFragment.class).isHidden());
        EditText json = activity.findViewById(R.id.et_ad_json);
        assertEquals("{\"units\":[]}", json.getText().toString());
        json.setText("{\"units\":[1]}");
        click(activity, R.id.btn_save);
        // The save writes off the main thread, so this polls up to 500 times with 10 ms sleeps
        // (about five seconds) until a toast appears.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.debugger_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("{\"units\":[1]}", new String(Files.readAllBytes(monitorFile.toPath()), "UTF-8"));
        // The show-log and reload messages go through the game thread and are only recorded after
        // this drain.
        MediationDebuggerTest.drain();
        assertTrue(game.messages.contains(IDebuggerMessageProtocol.CMD_SHOW_LOG));
        assertTrue(game.messages.contains(IDebuggerMessageProtocol.CMD_RELOAD_MEDIATION_CONFIG));

        // The first back press only hides the JSON editor; the second finishes the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(activity, AdJsonFragment.class).isHidden());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configThatCannotBeReadSaysSoAndCloses() throws Exception {
        // No config was set on the game, so the read-config command is answered with null.
        MediationDebuggerActivity activity = Robolectric.buildActivity(MediationDebuggerActivity.class).setup().get();
        MediationDebuggerTest.drain();
        // The expected failure toast text, exactly as the screen shows it.
        assertEquals("读取信息失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
