/*
 * Starts the app under Robolectric and checks what it logs to Firebase Analytics under the FA tag.
 * faUntil polls that log until a wanted line appears. stamp, compared with
 * TestUnityAppContext.sCreatedAt, separates this start's events from those of earlier tests,
 * because Firebase's state is shared across the JVM. Private Reporter and UnityAppContext members
 * are reached by reflection to check the pending alive message, the wait until the next send and
 * the version lookup when no context is set.
 */
package com.dorrinex.analysis.appusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dorrinex.bi.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import onet.tile.match.puzzle.android.BuildConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * One day in milliseconds; the waitTime cases are built from it.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Test
    public void appStartLogsToFirebase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> fa = faUntil(AppStartTest::thisStartsAlive);
        // Counted over the whole log before trimming, so any count above zero passes even if
        // earlier starts logged the same line.
        assertTrue(count(fa, "Setting user property: user_id(_id), " + DeviceId.getDeviceId()) > 0);
        // Firebase handles events in order: this start's come after those of earlier tests.
        int first = 0;
        // Advances to the first first-open event stamped at or after this start. The loop has no
        // bound, so if no such event exists, get throws IndexOutOfBoundsException and the test
        // fails.
        while (!(fa.get(first).contains("name=lib_app_first_open,") && stamp(fa.get(first)) >= TestUnityAppContext.sCreatedAt)) {
            first++;
        }
        fa = fa.subList(first, fa.size());
        // From that point on, each first-start event must appear exactly once, so a duplicate
        // report fails here.
        assertEquals(1, count(fa, "name=lib_app_first_open,"));
        assertEquals(1, count(fa, "Setting user property: first_open_version, " + BuildConfig.VERSION_CODE));
        assertEquals(1, count(fa, "name=version_update,", "version=" + BuildConfig.VERSION_CODE,
                "lib_net_status=" + NetUtil.getNetTypeName(app)));
        assertEquals(1, count(fa, "name=universal_alive,"));
        // The test only checks that Reporter's static sHandle has a message with what 1001 queued
        // after the start.
        Field handler = Reporter.class.getDeclaredField("sHandle");
        handler.setAccessible(true);
        assertTrue(((Handler) handler.get(null)).hasMessages(1001));
    }

    @Test
    public void relaunchAfterUpgradeLogsOnlyVersionUpdate() throws Exception {
        faUntil(AppStartTest::thisStartsAlive);
        ShadowLog.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Raising the installed versionCode to 240 and calling onCreate again imitates a launch
        // after an upgrade; ShadowLog was cleared first so that only this launch's lines are
        // counted.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 240;
        app.onCreate();
        List<String> fa = faUntil(m -> m.contains("version=240"));
        assertEquals(1, count(fa, "name=version_update,"));
        assertEquals(0, count(fa, "lib_app_first_open"));
        assertEquals(0, count(fa, "first_open_version"));
        assertEquals(0, count(fa, "universal_alive"));
    }

    @Test
    public void waitTimeRunsToNextGmtMidnight() throws Exception {
        // noon is day 10 plus half a day from the epoch, so GMT midnight of day 11 is half a day
        // later.
        long noon = 10 * DAY + DAY / 2;
        // Last send at noon, now a quarter day later on the same GMT day: 11*DAY minus 10.75*DAY
        // leaves DAY/4 until midnight.
        assertEquals(DAY / 4, waitTime(noon + DAY / 4, noon));
        // Two milliseconds apart but across GMT midnight, so the answer is -1; the same holds a
        // full day later and when the current time is before the last send.
        assertEquals(-1, waitTime(11 * DAY + 1, 11 * DAY - 1));
        assertEquals(-1, waitTime(noon + DAY, noon));
        assertEquals(-1, waitTime(noon - 1, noon));
    }

    @Test
    public void clockMovedBackSendsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // A saved send time one day in the future makes the current time earlier than the last
        // send, as after the clock is set back; the time-changed broadcast must then cause exactly
        // one universal_alive send.
        PreferenceDataStore.saveSendActiveTime(System.currentTimeMillis() + DAY);
        ShadowLog.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // Robolectric queues the broadcast on the main looper, so idle runs its receiver before
        // the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(logs("AppUseInfoLog"), "Send Event -> universal_alive"));
    }

    @Test
    public void appVersionCodeIsTheManifests() throws Exception {
        assertEquals(BuildConfig.VERSION_CODE, AppVersion.getAppVersionCode());
        Field context = UnityAppContext.class.getDeclaredField("sContext");
        context.setAccessible(true);
        Object app = context.get(null);
        // With sContext cleared, getAppVersionCode must return -1; the finally block puts the
        // context back so later tests in this JVM still have one.
        context.set(null, null);
        try {
            assertEquals(-1, AppVersion.getAppVersionCode());
        } finally {
            context.set(null, app);
        }
    }

    private static long waitTime(long current, long lastSend) throws Exception {
        // getNextWaitTime is private and static, so it is called by reflection with null as the
        // receiver.
        Method method = Reporter.class.getDeclaredMethod("getNextWaitTime", long.class, long.class);
        method.setAccessible(true);
        return (long) method.invoke(null, current, lastSend);
    }

    private static boolean thisStartsAlive(String message) {
        return message.contains("name=universal_alive,") && stamp(message) >= TestUnityAppContext.sCreatedAt;
    }

    private static long stamp(String message) {
        // Lines without lib_event_timestamp count as 0, so they never pass a check of >=
        // sCreatedAt.
        Matcher matcher = Pattern.compile("lib_event_timestamp=(\\d+)").matcher(message);
        return matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
    }

    /** Idles the main looper until Firebase's FA log holds a matching line (it takes a few seconds). */
    private static List<String> faUntil(Predicate<String> until) throws InterruptedException {
        // Polls for up to 60 seconds; on timeout it returns the log as it stands, and the caller's
        // assertions report the failure.
        long end = System.currentTimeMillis() + 60_000;
        List<String> fa;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            fa = logs("FA");
        } while (fa.stream().noneMatch(until) && System.currentTimeMillis() < end);
        return fa;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Copies the shadow log before iterating, so lines that other threads log meanwhile do not
        // disturb the loop.
        for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag(tag))) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Counts the messages that contain every given part, in any order; with no parts, it counts
     * every message.
     */
    private static long count(List<String> messages, String... parts) {
        return messages.stream().filter(m -> {
            for (String part : parts) {
                if (!m.contains(part)) return false;
            }
            return true;
        }).count();
    }
}
