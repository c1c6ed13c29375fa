/*
 * Tests the mediation debugger singleton and its message bridge to the game, and holds the helpers
 * the screen test reuses. A fake game records every message and answers the read-config command
 * with a JSON config. The debugger sends commands across to the game's thread, and replies come
 * back through the main looper, so tests call drain (and awaitMain for file writes) before
 * asserting. Because the debugger is a singleton, resetDebugger clears its fields by reflection
 * before each test. Cases cover broadcast commands, config refresh, monitor modes, saving with and
 * without a writable file, running without a bridge, and the face-down gesture.
 */
package com.unity3d.ads.plugins.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.unity3d.ads.plugins.bridge.DebuggerMessageProtocolImpl;
import com.unity3d.ads.plugins.bridge.IMessageBridge;
import com.unity3d.ads.plugins.debugger.bridge.IDebuggerMessageProtocol;
import com.unity3d.ads.plugins.dispatch.UnityMainHandler;
import com.unity3d.ads.plugins.utils.L;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MediationDebuggerTest {

    /** The game's scripts: records each message and answers the read-config command with its config. */
    static class Game implements IMessageBridge {
        /**
         * A copy-on-write list, because messages are added on the game's thread while tests read
         * them on their own thread.
         */
        final List<String> messages = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that a config set by the test thread is seen when the game's thread answers.
         */
        volatile String config;

        @Override
        public String SendMessage2Unity(String message) {
            messages.add(message);
            // Every other command gets null, so only the read-config command carries data back.
            return IDebuggerMessageProtocol.CMD_READ_MEDIATION_CONFIG.equals(message) ? config : null;
        }
    }

    static String config(boolean logOn, File monitorFile) {
        // For example, config(true, f) gives
        // {"log_on":true,"ad_monitor_mode":2,"ad_config":{"monitor_file_path":"<path of f>"}},
        // with the path taken from File.toString.
        return "{\"log_on\":" + logOn + ",\"ad_monitor_mode\":2,\"ad_config\":{\"monitor_file_path\":\"" + monitorFile + "\"}}";
    }

    static void resetDebugger() throws Exception {
        // These five fields are cleared on the singleton so that each test starts with an
        // uninitialised debugger and no config, bridge, listener or activity.
        for (String name : new String[]{"isInit", "mConfig", "messageBridge", "mListener", "mCurActivity"}) {
            Field field = MediationDebugger.class.getDeclaredField(name);
            field.setAccessible(true);
            // Boolean fields get false and all others get null, since setting null on a primitive
            // field would throw.
            field.set(MediationDebugger.getInstance(), field.getType() == boolean.class ? false : null);
        }
        // The log flag is static and would otherwise carry over from a test that turned it on.
        L.showLog = false;
    }

    /** Lets the game's thread run all that was sent so far, then the main looper. */
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        UnityMainHandler.runOnUnityMainThread(done::countDown);
        // Fails the test if the game's thread has not reached this marker within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The main looper is idled only afterwards, because replies are posted back to it after
        // the game handles a message; idling first would miss them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the background write has reported back. */
    static void awaitMain(AtomicReference<?> result) throws InterruptedException {
        // Gives up after 500 tries of 10 ms (about five seconds) without failing; the caller's
        // assertions then catch a missing result.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private final Game game = new Game();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        resetDebugger();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void broadcast(String cmd) {
        // The action string and the cmd extra are what the debugger's receiver reacts to, and
        // idling delivers the broadcast.
        activity.sendBroadcast(new Intent("com.unity3d.ads.mediation.debugger").putExtra("cmd", cmd));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastCommandsTurnLogOnOpenMaxAndReachTheGame() throws Exception {
        // The sensor flag is false, so only broadcasts drive the debugger here.
        MediationDebugger.getInstance().init(activity, false, new DebuggerMessageProtocolImpl(game));
        broadcast("show_log");
        broadcast("show_max_debugger");
        broadcast("open_monitor");
        // A broadcast with no command must be ignored without sending anything.
        broadcast(null);
        drain();
        assertTrue(L.showLog);
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").stream().anyMatch(log -> log.msg.startsWith("mediation debugger requested")));
        // Exactly two game messages arrive, in broadcast order: show_max_debugger only logs under
        // the AppLovinSdk tag, and the null command sends nothing.
        assertEquals(Arrays.asList(IDebuggerMessageProtocol.CMD_SHOW_LOG, "um://cmd/open_monitor"), game.messages);
    }

    @Test
    public void bridgeRunsTheGameOnItsOwnThreadAndHandsBackTheReply() throws Exception {
        AtomicReference<Thread> gameThread = new AtomicReference<>();
        AtomicReference<String> reply = new AtomicReference<>();
        new DebuggerMessageProtocolImpl(message -> {
            gameThread.set(Thread.currentThread());
            // The bridge's reply is prefixed so the test can tell it came back through the
            // callback.
            return "re:" + message;
        }).SendMessage("um://cmd/ping", reply::set);
        drain();
        assertEquals("re:um://cmd/ping", reply.get());
        // Confirms that the game code ran off the main thread, on the thread that drain waits for.
        assertNotSame(Looper.getMainLooper().getThread(), gameThread.get());
    }

    @Test
    public void configRefreshMonitorModesAndSaveAndReload() throws Exception {
        File monitorFile = new File(activity.getFilesDir(), "ad_config.json");
        game.config = config(true, monitorFile);
        MediationDebugger debugger = MediationDebugger.getInstance();
        debugger.init(activity, false, new DebuggerMessageProtocolImpl(game));
        AtomicReference<Boolean> refreshed = new AtomicReference<>();
        debugger.setListener(() -> refreshed.set(true));
        // The refresh sends the read-config command; the listener call and the parsed config are
        // only visible after drain.
        debugger.refreshConfig();
        drain();
        assertTrue(refreshed.get());
        assertTrue(debugger.getConfig().isLog_on());
        assertEquals(2, debugger.getConfig().getAd_monitor_mode());

        // Each monitor switch updates the local mode at once and sends a command. Prefab is 1 and
        // normal is 2; closing sets 0 and sends the close command rather than a type parameter.
        debugger.usePrefabMonitor();
        assertEquals(1, debugger.getConfig().getAd_monitor_mode());
        debugger.useNormalMonitor();
        assertEquals(2, debugger.getConfig().getAd_monitor_mode());
        debugger.closeMonitor();
        assertEquals(0, debugger.getConfig().getAd_monitor_mode());

        AtomicReference<Boolean> saved = new AtomicReference<>();
        debugger.saveAndReloadConfig("{\"units\":[]}", new MediationDebugger.OnSaveConfigListener() {
            public void onSuccess() { saved.set(true); }
            public void onError() { saved.set(false); }
        });
        // Save reports through the listener on the main looper after a background write, so
        // awaitMain waits for it before drain lets the reload message reach the game.
        awaitMain(saved);
        drain();
        assertTrue(saved.get());
        assertEquals("{\"units\":[]}", new String(Files.readAllBytes(monitorFile.toPath()), "UTF-8"));
        // The full sequence pins the order: the read at refresh, the three monitor commands, then
        // the reload, sent only after a successful write.
        assertEquals(Arrays.asList(IDebuggerMessageProtocol.CMD_READ_MEDIATION_CONFIG,
                IDebuggerMessageProtocol.CMD_CHANGE_AD_MONITOR_MODE + "?type=1",
                IDebuggerMessageProtocol.CMD_CHANGE_AD_MONITOR_MODE + "?type=2",
                IDebuggerMessageProtocol.CMD_CLOSE_AD_MONITOR,
                IDebuggerMessageProtocol.CMD_RELOAD_MEDIATION_CONFIG), game.messages);
    }

    @Test
    public void saveThatCannotWriteReportsErrorAndAsksNoReload() throws Exception {
        // The monitor path lies in a directory that does not exist, so the write fails.
        game.config = config(false, new File(activity.getFilesDir(), "missing/ad_config.json"));
        MediationDebugger debugger = MediationDebugger.getInstance();
        debugger.init(activity, false, new DebuggerMessageProtocolImpl(game));
        // A listener is set before refreshing, as in the other refresh tests.
        debugger.setListener(() -> { });
        debugger.refreshConfig();
        drain();
        AtomicReference<Boolean> saved = new AtomicReference<>();
        debugger.saveAndReloadConfig("{}", new MediationDebugger.OnSaveConfigListener() {
            public void onSuccess() { saved.set(true); }
            public void onError() { saved.set(false); }
        });
        awaitMain(saved);
        drain();
        assertFalse(saved.get());
        // Only the refresh read reached the game, because a failed save sends no reload.
        assertEquals(Arrays.asList(IDebuggerMessageProtocol.CMD_READ_MEDIATION_CONFIG), game.messages);
    }

    @Test
    public void withoutBridgeLogStillTurnsOnAndRefreshReportsNoConfig() throws Exception {
        MediationDebugger debugger = MediationDebugger.getInstance();
        // With a null bridge, commands that need the game have nowhere to go.
        debugger.init(activity, false, null);
        broadcast("show_log");
        // open_monitor must not throw when there is no bridge.
        broadcast("open_monitor");
        assertTrue(L.showLog);
        AtomicReference<Boolean> refreshed = new AtomicReference<>();
        debugger.setListener(() -> refreshed.set(true));
        // Without a bridge, the refresh calls the listener at once, with no drain needed, and
        // leaves the config null.
        debugger.refreshConfig();
        assertTrue(refreshed.get());
        assertNull(debugger.getConfig());
    }

    @Test
    public void turningTheDeviceFaceDownOpensTheScreenOnce() throws Exception {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before init, with the sensor flag on, so that it exists
        // when the debugger starts listening.
        shadowOf(sensorManager).addSensor(accelerometer);
        MediationDebugger.getInstance().init(activity, true, new DebuggerMessageProtocolImpl(game));
        // A z of 9.8 is face up; -9.8 and -9.7 are two face-down readings in a row, all with the
        // same timestamp.
        for (float z : new float[]{9.8f, -9.8f, -9.7f}) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, z}).setTimestamp(1).build());
        }
        assertEquals(MediationDebuggerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // There is no second start, so repeated face-down readings open the screen only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
