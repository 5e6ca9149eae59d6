/*
 * Connects webview commands to native Android behaviour for a market monitor. It stores settings
 * and an encrypted credential, starts or stops MonitorService, plays, previews and stops alert
 * sounds, reports permission and service status, opens system settings pages and tints the status
 * bar. Most commands run on the UI thread through onUi, which resolves the invoke when the task
 * returns and rejects it with a message when the task throws. State is shared through the
 * "mobile-monitor" preferences and through static fields of MonitorService, RingController and the
 * two push helpers. The darkTheme field is set by setStatusBarTheme and applied again on load,
 * resume and configuration change.
 */
package com.melmevo.monitor;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.Window;
import android.webkit.WebView;

import app.tauri.annotation.Command;
import app.tauri.annotation.TauriPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONObject;

import unnamed.Logger;
import unnamed.IntentHelper;
import unnamed.MapUtils;
import unnamed.NotificationHelper;
import unnamed.RingController;
import unnamed.ThreadFactoryUtils;
import unnamed.UnitResult;
import unnamed.StatusBarApi30;
import unnamed.StatusBarApi26;
import unnamed.StatusBarLegacy;
import unnamed.ComponentEntry;
import unnamed.HuaweiPush;
import unnamed.MeizuPush;
import unnamed.ServiceStarter;
import unnamed.Encodings;
import unnamed.StringUtils;
import unnamed.Callback;
import unnamed.DeferredAction;

@TauriPlugin
public final class MonitorPlugin extends Plugin {
    /**
     * The activity this plugin acts through: it supplies preferences, system services, activity
     * starts and the UI thread.
     */
    private final Activity host;
    /**
     * Starts as true, so until setStatusBarTheme is called the bar gets the dark background with
     * light icons.
     */
    private boolean darkTheme = true;

    public MonitorPlugin(final Activity activity) {
        super(activity);
        host = activity;
    }

    @Command
    public void configure(final Invoke invoke) {
        // Normalizes the settings, stores them with the credential, syncs push, silences a ring
        // that is no longer allowed, then starts or stops the service. Any failure reaches onUi
        // through sneakyThrow and rejects the call.
        onUi(invoke, () -> {
            try {
                final var prefs = host.getSharedPreferences("mobile-monitor", Activity.MODE_PRIVATE);
                // The old config is read before the new one is written, because it is needed later
                // to detect a topic change and to decide whether to restart the service.
                final var previousConfig = prefs.getString("config", "") != null ? prefs.getString("config", "") : "";
                final var request = invoke.getArgs();
                final var settings = new JSONObject(request.optString("settings", "{}"));
                // Overlay is forced off when the permission is missing, so the stored config never
                // asks for an overlay that cannot be drawn.
                if (settings.optBoolean("overlay") && !Settings.canDrawOverlays(host)) {
                    settings.put("overlay", false);
                }
                final String rawTopic = request.optString("topic");
                // A topic must be 1 to 128 letters, digits, underscores or hyphens, or it becomes
                // empty. For example "btc alerts" has a space, so it becomes "", and alertsEnabled
                // is then false.
                final String topic = Pattern.compile("[A-Za-z0-9_-]{1,128}").matcher(rawTopic).matches()
                        ? rawTopic : "";
                settings.put("topic", topic);
                final var quoteEnabled = settings.optBoolean("quoteNotice") || settings.optBoolean("overlay");
                // Market choices are kept only while a quote notice or overlay will use them.
                if (!quoteEnabled) settings.remove("markets");
                final var alertsEnabled = settings.optBoolean("alerts") && topic.length() > 0;
                final var pushEnabled = settings.optBoolean("huawei") || settings.optBoolean("meizu", true);
                // The credential is kept only when quotes are shown, or when alerts are on and a
                // push channel is enabled. Otherwise it is empty, which removes the stored
                // credential below.
                final var credential = (quoteEnabled || (alertsEnabled && pushEnabled))
                        ? request.optString("token") : "";
                final String configJson = settings.toString();
                // Read before the stored value is replaced, so the push sync and the restart check
                // can compare against it.
                final var previousCredential = MapUtils.quoteCredential(host);
                String previousTopic;
                // An empty or malformed old config yields an empty previous topic instead of
                // failing the whole command.
                try {
                    previousTopic = new JSONObject(previousConfig).optString("topic");
                } catch (final Throwable e) {
                    previousTopic = "";
                }
                // The preference is rewritten only when the credential actually changed.
                if (!IntentHelper.equalsNullable(credential, previousCredential)) {
                    // The credential is stored as "<iv>:<ciphertext>", both Base64 encoded.
                    final SharedPreferences.Editor editor =
                            host.getSharedPreferences("mobile-monitor", Activity.MODE_PRIVATE).edit();
                    if (credential.length() == 0) {
                        editor.remove("quote-credential").apply();
                    } else {
                        // In encrypt mode GCM creates a fresh IV on init. The IV is kept beside
                        // the ciphertext because decryption needs it.
                        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        cipher.init(Cipher.ENCRYPT_MODE, MapUtils.credentialKey(true));
                        final String iv = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
                        editor.putString("quote-credential", iv + ":" + Base64.encodeToString(
                                cipher.doFinal(credential.getBytes(Encodings.UTF_8)), Base64.NO_WRAP)).apply();
                    }
                }
                // Ring options are stored as JSON text, or "{}" when the request has none.
                prefs.edit().putString("config", configJson)
                        .putString("ring", request.optJSONObject("ring") != null
                                ? request.optJSONObject("ring").toString() : "{}").apply();
                // True only when a non-empty old topic differs from the new one. "a" to "b" is
                // true, "a" to "" is true, and "" to "b" is false.
                final boolean topicMigrated = previousTopic.length() > 0 && !previousTopic.equals(topic);
                // Both push helpers get the credential that was in place before this call,
                // together with the migration flag.
                HuaweiPush.sync(host, null, previousCredential, topicMigrated);
                MeizuPush.sync(host, null, previousCredential, topicMigrated);
                // With alerts or sound turned off, any ring still playing is stopped, and its
                // active and end-time markers are cleared.
                if (!alertsEnabled || !settings.optBoolean("sound", true)) {
                    final var active = prefs.getString("activeRing", null);
                    if (active != null) RingController.stop(active);
                    prefs.edit().remove("activeRing").remove("ringUntil").apply();
                }
                final boolean needsService = (quoteEnabled && credential.length() > 0)
                        || (alertsEnabled);
                final var serviceIntent = new Intent(host, MonitorService.class);
                // A service that is needed is started only if it is not yet in the foreground or
                // if its config or credential changed. An up-to-date running service is left
                // alone.
                if (!needsService) {
                    host.stopService(serviceIntent);
                } else if (!MonitorService.foregroundActive
                        || !previousConfig.equals(configJson)
                        || !IntentHelper.equalsNullable(previousCredential, credential)) {
                    // From API 26 the start goes through ServiceStarter.startForeground. Older
                    // releases use a plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ServiceStarter.startForeground(host, serviceIntent);
                    else host.startService(serviceIntent);
                }
                return UnitResult.INSTANCE;
            } catch (final Throwable e) {
                // Lets checked exceptions from JSON and Cipher escape the lambda so onUi can turn
                // them into a rejection.
                throw sneakyThrow(e);
            }
        });
    }

    @Command
    public void testAlert(final Invoke invoke) {
        onUi(invoke, () -> {
            final var request = invoke.getArgs();
            final boolean playSound = request.optBoolean("sound");
            // A tap intent is attached only when sound is requested.
            if (!NotificationHelper.showAlert(host, "preview-test", "猛人看盘 · 试播提醒",
                    "用于检查手机铃声及振动", playSound, request.optBoolean("vibrate"),
                    playSound ? MapUtils.alertIntent(host, "preview-test") : null
            )) {
                // Throws, so the failure is reported to the caller.
                Logger.error("请先允许发送警报通知");
                return null;
            }
            // The sound uses the same "preview-test" id, so endPreview can later cancel the test
            // notification.
            if (playSound) preview("preview-test", request.optJSONObject("ring") != null
                    ? request.optJSONObject("ring") : new JSONObject());
            return UnitResult.INSTANCE;
        });
    }

    @Command
    public void previewSound(final Invoke invoke) {
        onUi(invoke, () -> {
            // Plays under "preview-settings", which has no notification, so endPreview leaves
            // notifications alone.
            preview("preview-settings", invoke.getArgs().optJSONObject("ring") != null
                    ? invoke.getArgs().optJSONObject("ring") : new JSONObject());
            return UnitResult.INSTANCE;
        });
    }

    @Command
    public void stopSound(final Invoke invoke) {
        onUi(invoke, () -> {
            // Passes null instead of an alert id.
            IntentHelper.stopRing(host, null);
            return UnitResult.INSTANCE;
        });
    }

    @Command
    public void saveSound(final Invoke invoke) {
        // Does not use onUi. The arguments are read on the calling thread and the save runs on a
        // background executor, which resolves or rejects the call itself.
        final var data = invoke.getArgs().optString("data");
        ThreadFactoryUtils.runOnExecutor("save-alert-sound", () -> {
            try {
                RingController.INSTANCE.saveCustomSound(host.getApplicationContext(), data);
                // "custom" is selected only after the save succeeded. If the save throws, the
                // selection is left unchanged.
                RingController.INSTANCE.selectSound(host.getApplicationContext(), "custom");
                invoke.resolve();
            } catch (final Exception e) {
                final var message = e.getMessage();
                invoke.reject(message == null ? "无法保存铃声" : message);
            }
            return UnitResult.INSTANCE;
        });
    }

    @Command
    public void status(final Invoke invoke) {
        // Runs on the calling thread and resolves once with a snapshot of permissions, service
        // flags and push state.
        final var manager = host.getSystemService(NotificationManager.class);
        final var status = new JSObject();
        status.put("notifications", manager.areNotificationsEnabled());
        status.put("overlay", Settings.canDrawOverlays(host));
        final var power = (PowerManager) host.getSystemService(Context.POWER_SERVICE);
        status.put("battery", power.isIgnoringBatteryOptimizations(host.getPackageName()));
        status.put("running", MonitorService.foregroundActive);
        status.put("alertsConnected", MonitorService.alertsConnected);
        // Each push state is checked in order: "unsupported" if unavailable, "connecting" while
        // connecting, "ready" if a registered flag is stored, otherwise "idle".
        status.put("huaweiPush", !HuaweiPush.isAvailable() ? "unsupported"
                : HuaweiPush.connecting ? "connecting"
                : host.getSharedPreferences("mobile-monitor", Activity.MODE_PRIVATE)
                .getBoolean("huawei-registered", false) ? "ready" : "idle");
        status.put("meizuPush", !MeizuPush.isAvailable() ? "unsupported"
                : MeizuPush.connecting ? "connecting"
                : host.getSharedPreferences("mobile-monitor", Activity.MODE_PRIVATE)
                .getBoolean("meizu-registered", false) ? "ready" : "idle");
        status.put("lastQuoteAt", MonitorService.lastUpdateMillis);
        status.put("ringing", RingController.current != null);
        invoke.resolve(status);
    }

    @Command
    public void settings(final Invoke invoke) {
        onUi(invoke, () -> {
            final var request = invoke.getArgs();
            final var uri = Uri.parse("package:" + host.getPackageName());
            // On matching manufacturers the "app" page first tries two vendor startup-manager
            // activities. Ones that do not resolve are skipped, and the first that starts ends the
            // command.
            if ("app".equals(request.optString("page"))
                    && (StringUtils.matches(Build.MANUFACTURER, "HUAWEI")
                    || StringUtils.matches(Build.MANUFACTURER, "HONOR"))) {
                for (final var component : new ComponentEntry[] {
                        new ComponentEntry("com.huawei.systemmanager",
                                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                        new ComponentEntry("com.huawei.systemmanager",
                                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")
                }) {
                    final var intent = new Intent().setClassName(component.packageName,
                            component.className);
                    if (intent.resolveActivity(host.getPackageManager()) == null) continue;
                    try {
                        host.startActivity(intent);
                        return UnitResult.INSTANCE;
                    } catch (final Throwable ignored) {
                        // Try the next vendor page, then fall back to the standard settings pages.
                    }
                }
            }
            final Intent intent;
            final var page = request.optString("page");
            // The notification page is used only from API 26. Older releases fall through to the
            // app details page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && "notifications".equals(page)) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, host.getPackageName());
            } else if ("overlay".equals(page)) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
            } else if ("battery".equals(page)) {
                intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            } else intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            // If the chosen page does not resolve, the app details page is opened instead.
            if (intent.resolveActivity(host.getPackageManager()) != null) host.startActivity(intent);
            else host.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
            return UnitResult.INSTANCE;
        });
    }

    @Command
    public void setStatusBarTheme(final Invoke invoke) {
        onUi(invoke, () -> {
            // A missing "dark" argument counts as true.
            darkTheme = invoke.getArgs().optBoolean("dark", true);
            applyStatusBarTheme();
            return UnitResult.INSTANCE;
        });
    }

    @Override
    public void load(final WebView ignored) {
        applyStatusBarTheme();
        // Checks the intent that launched the activity for a pending stop-ring request.
        consumeStopRingIntent(host.getIntent());
    }

    @SuppressWarnings("deprecation")
    private void applyStatusBarTheme() {
        final Window window = host.getWindow();
        // Calling getDecorView installs the window decor before the status-bar controller uses it.
        window.getDecorView();
        final int sdk = Build.VERSION.SDK_INT;
        (sdk >= 30 ? new StatusBarApi30(window)
                : sdk >= 26 ? new StatusBarApi26(window)
                : new StatusBarLegacy(window)).setLightStatusBars(!darkTheme);
        // The bar colour is set only below API level 35.
        if (Build.VERSION.SDK_INT < 35) {
            window.setStatusBarColor(darkTheme ? Color.rgb(19, 23, 34) : Color.WHITE);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration ignored) {
        applyStatusBarTheme();
    }

    @Override
    public void onResume() {
        applyStatusBarTheme();
        // The launch intent is checked again on resume, and the extras removed earlier keep it
        // from acting twice.
        consumeStopRingIntent(host.getIntent());
    }

    @Override
    public void onNewIntent(final Intent intent) {
        consumeStopRingIntent(intent);
    }

    /**
     * Stops a ring named in an intent, but only when the intent carries the current stop token.
     */
    private void consumeStopRingIntent(final Intent intent) {
        if (intent == null) return;
        final var ring = intent.getStringExtra("kanpan_stop_ring");
        if (ring == null) return;
        final var secret = intent.getStringExtra("kanpan_stop_secret");
        // The extras are removed before the token check. So each intent is handled at most once,
        // and one with a wrong secret is discarded as well.
        intent.removeExtra("kanpan_stop_ring");
        intent.removeExtra("kanpan_stop_secret");
        if (IntentHelper.equalsNullable(secret, AlertStopReceiver.stopToken)) {
            IntentHelper.stopRing(host, ring);
        }
    }

    private void preview(final String alertId, final JSONObject options) {
        // The value passed is 12 when fadeIn is set and 7 otherwise.
        RingController.play(host.getApplicationContext(), alertId, options,
                options.optBoolean("fadeIn") ? 12 : 7, true, new DeferredAction(3, alertId, this));
    }

    /** Ends a preview ring. */
    public static Object endPreview(final String alertId, final MonitorPlugin plugin) {
        // Only the test preview posts a notification, so only that one is cancelled, using the
        // alert id as tag with id 8143.
        if (IntentHelper.equalsNullable(alertId, "preview-test")) {
            plugin.host.getSystemService(NotificationManager.class).cancel(alertId, 8143);
        }
        return UnitResult.INSTANCE;
    }

    private void onUi(final Invoke invoke, final Callback task) {
        // The task's return value is ignored. Success resolves the call with no data.
        host.runOnUiThread(() -> {
            try {
                task.call();
                invoke.resolve();
            } catch (final Exception e) {
                final var reason = e.getMessage();
                // With no exception message the simple class name is used, so the rejection text
                // is never "null".
                invoke.reject("系统未能完成操作：" + (reason != null ? reason : e.getClass().getSimpleName()));
            }
        });
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
