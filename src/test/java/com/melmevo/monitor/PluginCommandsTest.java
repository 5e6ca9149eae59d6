/*
 * Drives the monitor plugin's commands through HostStandIn and checks what each one leaves behind:
 * entries in the "mobile-monitor" preferences, the status answer, the running MonitorService,
 * active notifications, a saved tone file and the activities opened for settings. start() and
 * stop() run around every test, so each test gets a fresh activity and an empty service map.
 * Commands answer "{}" on success and a string starting with "error: " when they reject their
 * input.
 */
package com.melmevo.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.melmevo.kanpan.HostStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import unnamed.MapUtils;

@RunWith(RobolectricTestRunner.class)
public class PluginCommandsTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so tests never share this host.
     */
    private final HostStandIn host = new HostStandIn();
    private SharedPreferences prefs;

    @Before
    public void start() {
        host.start();
        // This is the preferences file the plugin writes to. Tests read it directly to see what
        // configure and saveSound stored.
        prefs = host.app.getSharedPreferences("mobile-monitor", 0);
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Sends every configure with a ring duration of 5, which the first test reads back from the
     * "ring" preference. The command's raw answer is returned.
     */
    private String configure(String topic, String token, String settings) throws Exception {
        return host.command("configure", new JSONObject().put("topic", topic).put("token", token)
                .put("settings", settings).put("ring", new JSONObject("{\"duration\":5}")));
    }

    private JSONObject status() throws Exception {
        return new JSONObject(host.command("status", null));
    }

    @Test
    public void configureStoresSettingsAndCredentialAndStartsOrStopsTheService() throws Exception {
        // An invalid topic is still answered with "{}". It is stored as an empty topic, overlay is
        // forced to false, markets are dropped, no credential is kept and no MonitorService is
        // started.
        assertEquals("{}", configure("bad topic!", "t1", "{\"alerts\":true,\"overlay\":true,\"markets\":[{\"id\":\"A\"}]}"));
        JSONObject config = new JSONObject(prefs.getString("config", ""));
        assertEquals("", config.getString("topic"));
        assertFalse(config.getBoolean("overlay"));
        assertFalse(config.has("markets"));
        assertNull(prefs.getString("quote-credential", null));
        assertNull(host.monitorService());

        assertEquals("{}", configure("t-1", "t1", "{\"alerts\":true}"));
        // The stored credential is two base64-alphabet parts joined by a colon, yet
        // MapUtils.quoteCredential gives back the plain token "t1".
        assertTrue(prefs.getString("quote-credential", "").matches("[A-Za-z0-9+/=]+:[A-Za-z0-9+/=]+"));
        assertEquals("t1", MapUtils.quoteCredential(host.app));
        assertEquals(5, new JSONObject(prefs.getString("ring", "")).getInt("duration"));
        JSONObject status = status();
        // The status answer has exactly nine keys, so adding or removing a status field breaks
        // this count.
        assertEquals(9, status.length());
        assertTrue(status.getBoolean("running"));
        // generation moves only when the token changes. Repeating the same configure keeps it, and
        // switching from t1 to t2 raises it by exactly one.
        int generation = host.monitorService().generation;
        configure("t-1", "t1", "{\"alerts\":true}");
        assertEquals(generation, host.monitorService().generation);
        configure("t-1", "t2", "{\"alerts\":true}");
        assertEquals(generation + 1, host.monitorService().generation);

        // Turning alerts off stops the service and also removes the stored credential.
        configure("t-1", "t2", "{\"alerts\":false}");
        assertNull(host.monitorService());
        assertNull(prefs.getString("quote-credential", null));
        assertFalse(status().getBoolean("running"));
    }

    @Test
    public void testAlertPostsTheAlertAndRingsOrIsRejectedWithNotificationsOff() throws Exception {
        // A sounding test alert posts a notification tagged "preview-test" whose first action is
        // the stop-ring button, and it starts ringing.
        assertEquals("{}", host.command("testAlert", new JSONObject("{\"sound\":true}")));
        assertEquals("停止响铃", host.alertNotification("preview-test").actions[0].title);
        assertTrue(status().getBoolean("ringing"));
        // After seven simulated seconds the ring has ended and no notification is left active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(status().getBoolean("ringing"));
        assertEquals(0, host.app.getSystemService(NotificationManager.class).getActiveNotifications().length);

        // Once notifications are disabled, testAlert is rejected with this exact error text.
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("error: 系统未能完成操作：请先允许发送警报通知", host.command("testAlert", null));
    }

    @Test
    public void previewRingsForItsTimeAndStopSoundEndsItAtOnce() throws Exception {
        // A preview with fadeIn is still ringing after 11 simulated seconds and has stopped by 12.
        host.command("previewSound", new JSONObject("{\"ring\":{\"fadeIn\":true}}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(status().getBoolean("ringing"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(status().getBoolean("ringing"));

        // A preview with no arguments also rings, and stopSound ends it at once without advancing
        // the looper.
        host.command("previewSound", null);
        assertTrue(status().getBoolean("ringing"));
        assertEquals("{}", host.command("stopSound", null));
        assertFalse(status().getBoolean("ringing"));
    }

    @Test
    public void saveSoundSavesAndSelectsTheToneOrRejectsBadData() throws Exception {
        // The file alert-sound/custom holds the decoded bytes, and the ring's sound becomes
        // "custom". Empty data and data that is not base64 are both rejected.
        assertEquals("{}", host.command("saveSound", new JSONObject("{\"data\":\"UklGRg==\"}")));
        assertEquals("RIFF", new String(Files.readAllBytes(new File(host.app.getFilesDir(), "alert-sound/custom").toPath())));
        assertEquals("custom", new JSONObject(prefs.getString("ring", "")).getString("sound"));
        assertTrue(host.command("saveSound", new JSONObject("{\"data\":\"\"}")).startsWith("error: "));
        assertTrue(host.command("saveSound", new JSONObject("{\"data\":\"@@\"}")).startsWith("error: "));
    }

    @Test
    public void settingsOpensVendorPagesFirstAndFallsBackToAppDetails() throws Exception {
        // On the default manufacturer the battery page falls back to the app-details screen for
        // com.melmevo.kanpan. startedActivities keeps the order of launches, so this is index 0.
        host.command("settings", new JSONObject("{\"page\":\"battery\"}"));
        Intent opened = host.startedActivities.get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:com.melmevo.kanpan", opened.getDataString());

        // With the manufacturer set to HUAWEI and that vendor activity registered with the package
        // manager, the app page opens the vendor activity instead. It appears as the second
        // launch.
        ShadowBuild.setManufacturer("HUAWEI");
        ComponentName vendor = new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(vendor);
        host.command("settings", new JSONObject("{\"page\":\"app\"}"));
        assertEquals(vendor.getPackageName(), host.startedActivities.get(1).getComponent().getPackageName());
    }
}
