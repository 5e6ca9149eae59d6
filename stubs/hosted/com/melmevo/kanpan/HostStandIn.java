// Stand-in for the Tauri host and the Android system around the app: starts MainActivity under
// Robolectric, drives MonitorPlugin's commands as the web UI would, runs started services as Android
// would, and prints what the app shows. Reads one JSON object a line from the file host.input:
// {"cmd":"status","args":{}} runs a command; {"step":...} is a host step (see step()).
package com.melmevo.kanpan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;

import androidkeystore.AndroidKeyStoreProvider;

import app.tauri.plugin.JSObject;
import app.tauri.plugin.PluginManager;

import com.melmevo.monitor.MonitorService;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import unnamed.IntentHelper;
import unnamed.OverlayController;
import unnamed.PluginDispatcher;

@RunWith(RobolectricTestRunner.class)
public final class HostStandIn {

    public static void main(String[] args) {
        if (args.length == 0 || args[0].isEmpty()) {
            System.err.println("no input: give the command file with -Dhost.input=FILE");
            System.exit(2);
        }
        System.setProperty("host.input", args[0]);
        Result result = JUnitCore.runClasses(HostStandIn.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> activity;
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    public final List<Intent> startedActivities = new ArrayList<>();
    private Map<String, String> shown = new HashMap<>();
    private String overlayText = "";
    private String channelData;
    private String ringing;
    private int startId;

    @Test
    public void run() throws Exception {
        start();
        try (BufferedReader reader = Files.newBufferedReader(Path.of(System.getProperty("host.input")))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isBlank()) continue;
                JSONObject request = new JSONObject(line);
                if (request.has("cmd")) {
                    String cmd = request.getString("cmd");
                    print(cmd + " -> " + command(cmd, request.optJSONObject("args")));
                } else {
                    step(request);
                }
            }
        }
        stop();
    }

    /** Starts the app as the launcher would. */
    public MainActivity start() {
        AndroidKeyStoreProvider.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        pump();
        return activity.get();
    }

    /** Runs a MonitorPlugin command; returns the answer's JSON, or "error: " and the rejection. */
    public String command(String name, JSONObject args) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        PluginManager.INSTANCE.run("monitor", name, new JSObject(args == null ? "{}" : args.toString()),
                (invoke, data, error) -> answer.set(error == null ? data.toString() : "error: " + error));
        for (int i = 0; answer.get() == null && i < 500; i++) {
            pump();
            if (answer.get() == null) Thread.sleep(20);
        }
        pump();
        return answer.get();
    }

    /**
     * Host steps: wait (ms), notifications (enabled), overlayPermission (granted), manufacturer
     * (name), installHms, huaweiToken (token), meizuRegistered (pushId), meizuUnregistered
     * (success), tap / stop / swipe (alert, secret for tap), stopRing (alert), drag (dx, dy),
     * channel (id, data).
     */
    public void step(JSONObject step) throws Exception {
        String alert = step.optString("alert");
        switch (step.getString("step")) {
            case "wait": waitMs(step.getLong("ms")); break;
            case "notifications":
                shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(step.getBoolean("enabled"));
                break;
            case "overlayPermission": ShadowSettings.setCanDrawOverlays(step.getBoolean("granted")); break;
            case "manufacturer": ShadowBuild.setManufacturer(step.getString("name")); break;
            case "installHms":
                PackageInfo hms = new PackageInfo();
                hms.packageName = "com.huawei.hwid";
                shadowOf(app.getPackageManager()).installPackage(hms);
                break;
            case "huaweiToken":
                app.startService(new Intent(app, com.melmevo.monitor.HuaweiPushService.class).putExtra("token", step.getString("token")));
                break;
            case "meizuRegistered":
                app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.REGISTER.FEEDBACK").setPackage(app.getPackageName())
                        .putExtra("pushId", step.getString("pushId")));
                break;
            case "meizuUnregistered":
                app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK").setPackage(app.getPackageName())
                        .putExtra("success", step.getBoolean("success")));
                break;
            case "tap":
                Intent tap = shadowOf(alertNotification(alert).contentIntent).getSavedIntent();
                if (step.has("secret")) tap.putExtra("kanpan_stop_secret", step.getString("secret"));
                activity.newIntent(tap);
                break;
            case "stop": alertNotification(alert).actions[0].actionIntent.send(); break;
            case "swipe": alertNotification(alert).deleteIntent.send(); break;
            case "stopRing":
                app.startService(new Intent("com.melmevo.monitor.STOP_RING", Uri.parse("kanpan://ring/" + alert), app, MonitorService.class));
                break;
            case "drag": drag(step.getInt("dx"), step.getInt("dy")); break;
            case "channel": new PluginDispatcher().invoke(step.getLong("id"), step.getString("data")); break;
            default: throw new IllegalArgumentException("unknown step " + step);
        }
        pump();
    }

    public Notification alertNotification(String alertId) {
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (n.getId() == 8143 && alertId.equals(n.getTag())) return n.getNotification();
        }
        throw new IllegalStateException("no alert notification " + alertId);
    }

    public MonitorService monitorService() {
        ServiceController<? extends Service> controller = services.get(MonitorService.class);
        return controller == null ? null : (MonitorService) controller.get();
    }

    /** Drags the overlay by (dx, dy) pixels with one touch. */
    public void drag(int dx, int dy) {
        View view = ((OverlayController) monitorService().overlayLazy.getValue()).view;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /** Lets real time pass, moving Robolectric's clock along with it. */
    public void waitMs(long ms) throws InterruptedException {
        long last = System.nanoTime();
        long end = last + ms * 1_000_000L;
        while (last < end) {
            Thread.sleep(Math.max(1, Math.min(20, (end - last) / 1_000_000L)));
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            pump();
        }
    }

    /** Runs what is due on the main thread and the services started or stopped meanwhile. */
    public void pump() {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            // Android creates and starts a requested service later through the main thread. Here
            // each start request Robolectric recorded is created and started at once, inside this
            // loop.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
                startService(intent);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; busy = true) {
                destroyService(intent.getComponent().getClassName());
            }
            for (ServiceController<? extends Service> controller : services.values().toArray(new ServiceController[0])) {
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    destroyService(controller.get().getClass().getName());
                    busy = true;
                }
            }
        }
        report();
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            // Each start command gets flags 0 and a start id counted across every service this
            // host runs, whereas Android counts start ids separately for each service.
            controller.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void destroyService(String className) {
        services.entrySet().removeIf(entry -> {
            if (!entry.getKey().getName().equals(className)) return false;
            entry.getValue().destroy();
            return true;
        });
    }

    /**
     * Prints each notification posted, changed or cancelled, each started activity, the overlay, the
     * service's ring and channel data.
     */
    private void report() {
        Map<String, String> now = new LinkedHashMap<>();
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification notification = n.getNotification();
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            now.put((n.getTag() == null ? "" : n.getTag() + "/") + n.getId(), notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + (text != null ? text : notification.extras.getCharSequence(Notification.EXTRA_TEXT))
                    + (notification.actions != null ? " [" + notification.actions[0].title + "]" : ""));
        }
        now.forEach((key, text) -> {
            if (!text.equals(shown.get(key))) print("notification " + key + ": " + text.replace('\n', '/'));
        });
        shown.keySet().stream().filter(key -> !now.containsKey(key)).forEach(key -> print("notification " + key + " cancelled"));
        shown = now;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; startedActivities.add(intent)) {
            print("activity " + intent);
        }
        MonitorService service = monitorService();
        View view = service == null ? null : ((OverlayController) service.overlayLazy.getValue()).view;
        String overlay = view == null || !view.isAttachedToWindow() ? "" : ((android.widget.TextView) view).getText().toString();
        if (!overlay.equals(overlayText)) print("overlay: " + (overlay.isEmpty() ? "hidden" : overlay.replace('\n', '/')));
        overlayText = overlay;
        String ring = service == null ? null : service.activeRing;
        if (!IntentHelper.equalsNullable(ring, ringing)) print("ring: " + (ring == null ? "stopped" : ring));
        ringing = ring;
        String channel = activity == null ? null : ((ShadowWebView) shadowOf(activity.get().webView)).getLastEvaluatedJavascript();
        if (channel != null && !channel.equals(channelData)) print("channel: " + channel);
        channelData = channel;
    }

    public void stop() {
        for (Class<?> type : services.keySet().toArray(new Class<?>[0])) destroyService(type.getName());
        activity.pause().stop().destroy();
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
