/*
 * Robolectric tests of alert handling in the monitor service against a local server that streams
 * alerts. They check that an alert is shown and rings for its configured duration, that several
 * user actions each stop a ring, and that a restarted service resumes or drops a ring saved in
 * preferences. Each test starts the server with the token demo-token and then starts the host, and
 * tearDown stops both.
 */
package com.melmevo.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.melmevo.kanpan.HostStandIn;
import com.melmevo.kanpan.R;
import com.melmevo.kanpan.ServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import unnamed.RingController;

@RunWith(RobolectricTestRunner.class)
public class AlertWatchTest {
    private final HostStandIn host = new HostStandIn();
    private ServerStandIn server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server listens on the port of the app's monitor_api string, so the service's
        // requests reach it.
        server = new ServerStandIn(Uri.parse(host.app.getString(R.string.monitor_api)).getPort(), "demo-token");
        server.start();
        host.start();
        prefs = host.app.getSharedPreferences("mobile-monitor", 0);
    }

    @After
    public void tearDown() {
        server.stop();
        host.stop();
    }

    private void configure(String token, int duration) throws Exception {
        // Sends topic t1, the token, alert settings with sound on, and a ring duration in seconds;
        // 0 rings until stopped, as RingController.play treats 0 seconds.
        assertEquals("{}", host.command("configure", new JSONObject().put("topic", "t1").put("token", token)
                .put("settings", "{\"alerts\":true,\"sound\":true,\"huawei\":false,\"meizu\":false}").put("ring", new JSONObject().put("duration", duration))));
    }

    private JSONObject status() throws Exception {
        return new JSONObject(host.command("status", null));
    }

    /** Publishes an alert and waits until it rings. */
    private Notification ring(String id) throws Exception {
        server.publishAlert("t1", "{\"id\":\"" + id + "\",\"title\":\"BTC\",\"body\":\"above 100000\"}");
        // Polls up to 100 times at 100 ms, about ten seconds, for the ring to start; the checks
        // that follow fail if it never does.
        for (int i = 0; i < 100 && !id.equals(RingController.current); i++) host.waitMs(100);
        assertEquals(id, prefs.getString("activeRing", null));
        assertTrue(status().getBoolean("ringing"));
        return host.alertNotification(id);
    }

    private void step(String json) throws Exception {
        host.step(new JSONObject(json));
    }

    private void assertStopped() {
        assertNull(RingController.current);
        // A stopped ring leaves no saved ring keys and no active notification with id 8143.
        assertFalse(prefs.contains("activeRing") || prefs.contains("ringUntil"));
        for (StatusBarNotification n : host.app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            assertNotEquals(8143, n.getId());
        }
    }

    @Test
    public void alertFromTheStreamIsShownAndRingsForItsDuration() throws Exception {
        configure("demo-token", 2);
        for (int i = 0; i < 100 && !MonitorService.alertsConnected; i++) host.waitMs(100);
        assertTrue(status().getBoolean("alertsConnected"));
        Notification n = ring("a1");
        assertEquals("BTC", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("a1", shadowOf(n.actions[0].actionIntent).getSavedIntent().getStringExtra("kanpan_stop_ring"));
        // After 1 s the 2 s ring is still playing; by 2.5 s its timer has stopped it and cleared
        // the saved keys.
        host.waitMs(1000);
        assertEquals("a1", RingController.current);
        host.waitMs(1500);
        assertFalse(status().getBoolean("ringing"));
        assertFalse(prefs.contains("activeRing") || prefs.contains("ringUntil"));
    }

    @Test
    public void stopActionSwipeTapAndServiceIntentEachStopTheRing() throws Exception {
        configure("demo-token", 0);
        for (int i = 0; i < 100 && !MonitorService.alertsConnected; i++) host.waitMs(100);
        // Ringing a2 after a1 and then stopping by a1's action must still leave nothing ringing
        // and activeRing null.
        ring("a1");
        ring("a2");
        step("{\"step\":\"stop\",\"alert\":\"a1\"}");
        assertStopped();
        assertNull(host.monitorService().activeRing);
        ring("a2");
        step("{\"step\":\"swipe\",\"alert\":\"a2\"}");
        assertStopped();
        // Once each tap is handled, the saved intent lacks the ring id, and a wrong secret leaves
        // a4 ringing with neither stop extra left until the stopRing step.
        Intent tap = shadowOf(ring("a3").contentIntent).getSavedIntent();
        assertEquals(AlertStopReceiver.stopToken, tap.getStringExtra("kanpan_stop_secret"));
        step("{\"step\":\"tap\",\"alert\":\"a3\"}");
        assertStopped();
        assertFalse(tap.hasExtra("kanpan_stop_ring"));
        tap = shadowOf(ring("a4").contentIntent).getSavedIntent();
        step("{\"step\":\"tap\",\"alert\":\"a4\",\"secret\":\"wrong\"}");
        assertEquals("a4", RingController.current);
        assertFalse(tap.hasExtra("kanpan_stop_ring") || tap.hasExtra("kanpan_stop_secret"));
        step("{\"step\":\"stopRing\",\"alert\":\"a4\"}");
        assertStopped();
    }

    @Test
    public void restartResumesAPersistedRingDropsAnExpiredOneAndDestroyStopsIt() throws Exception {
        // With the server down the service never connects; it is then stopped and a new instance
        // is built and started by hand.
        server.stop();
        configure("demo-token", 2);
        host.waitMs(1000);
        assertFalse(status().getBoolean("alertsConnected"));
        host.app.stopService(new Intent(host.app, MonitorService.class));
        host.pump();
        ServiceController<MonitorService> restarted = Robolectric.buildService(MonitorService.class).create();
        // A saved ring whose end time has passed is dropped on start, one ending a minute ahead is
        // resumed, and destroy stops it.
        prefs.edit().putString("activeRing", "old").putLong("ringUntil", System.currentTimeMillis() - 1).commit();
        restarted.get().onStartCommand(null, 0, 1);
        assertStopped();
        prefs.edit().putString("activeRing", "r1").putLong("ringUntil", System.currentTimeMillis() + 60000).commit();
        restarted.get().onStartCommand(null, 0, 2);
        assertEquals("r1", RingController.current);
        restarted.destroy();
        assertStopped();
    }
}
