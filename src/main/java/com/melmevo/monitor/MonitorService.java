/*
 * Runs a foreground service that reads a JSON config from shared preferences, starts background
 * workers for an alert watch and a quote fetch, and shows their results in an ongoing notification
 * and an optional floating text overlay. Each onStartCommand raises generation, cancels the
 * previous workers and starts new ones that receive the new generation. Workers' results reach the
 * main thread through postTask, which passes the generation along with the task. publishQuotes
 * turns raw quotes into rows and a summary and posts them there. refreshOverlay redraws the
 * overlay and then refreshes the notification, either at once or throttled. Ring state is kept in
 * preferences under activeRing and ringUntil, so a sticky restart with a null intent can resume
 * it.
 */
package com.melmevo.monitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringUtils;
import unnamed.CollectionUtils;
import unnamed.QuoteFetchTask;
import unnamed.Counter;
import unnamed.IterableUtils;
import unnamed.NotificationCompatHelper;
import unnamed.Callback;
import unnamed.Worker;
import unnamed.QuoteRow;
import unnamed.Logger;
import unnamed.MarketEntry;
import unnamed.IntentHelper;
import unnamed.GroupLabeler;
import unnamed.RefreshRunnable;
import unnamed.MapUtils;
import unnamed.NotificationHelper;
import unnamed.LazyValue;
import unnamed.ArrayUtils;
import unnamed.PostRunnable;
import unnamed.EmptyList;
import unnamed.RingController;
import unnamed.RingCallback;
import unnamed.MathUtils;
import unnamed.ThreadFactoryUtils;
import unnamed.OverlayTouchListener;
import unnamed.RangeUtils;
import unnamed.SupplierFactory;
import unnamed.QuoteLine;
import unnamed.QuoteListUpdate;
import unnamed.OverlayController;
import unnamed.JoinUtils;
import unnamed.AlertWatchTask;

/**
 * Foreground service: alert connection, quote refresh, floating overlay and the ongoing notification.
 */
public final class MonitorService extends Service {
    /**
     * Set by showForeground and cleared in onDestroy. onStartCommand reads it to decide whether to
     * enter the foreground and whether a STOP_RING start should stop the service again.
     */
    public static volatile boolean foregroundActive;
    /**
     * Cleared on every restart and on destroy. showForeground and updateNotification use it to
     * pick between the two alert status strings.
     */
    public static volatile boolean alertsConnected;
    public static volatile long lastUpdateMillis;

    /**
     * Raised by onStartCommand and onDestroy. Each worker is started with the value current at its
     * start, and that value travels with its tasks through postTask.
     */
    public int generation;
    /**
     * Id of the alert whose ring is playing. startRing stops the previous ring before replacing
     * it, and onDestroy stops it.
     */
    public String activeRing;
    public boolean destroyed;
    /**
     * Elapsed-realtime time of the last notification actually posted, used by the 500 ms throttle
     * in refreshOverlay.
     */
    public long lastNotifyTime;
    /**
     * True while refreshRunnable is queued by the throttle, so a burst of non-immediate refreshes
     * queues it only once.
     */
    public boolean refreshScheduled;
    /**
     * Tasks from postTask and the throttled refresh are queued on this main-looper handler, and
     * onDestroy clears all of them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled on first getValue. The casts elsewhere show that these two hold the OverlayController
     * and the NotificationManager.
     */
    public final LazyValue overlayLazy = new LazyValue(new SupplierFactory(this, 2));
    public final LazyValue notificationManagerLazy = new LazyValue(new SupplierFactory(this, 3));
    /**
     * Replaced on each onStartCommand. Until then it is empty, so every optBoolean option reads
     * false.
     */
    public JSONObject config = new JSONObject();
    /**
     * Workers of the current generation only. The list is replaced as a whole at the end of
     * onStartCommand, after the old workers have been cancelled.
     */
    public List<Worker> workers = EmptyList.INSTANCE;
    /**
     * quoteLines and quoteSummary feed the notification only when quoteNotice is on. overlayLines
     * feed the overlay, and marketText is appended to the status line. All are reset on restart.
     */
    public List quoteLines = EmptyList.INSTANCE;
    public String quoteSummary = "";
    public List overlayLines = EmptyList.INSTANCE;
    public String marketText = "";
    /**
     * Last rendered notification content, so updateNotification skips identical notify calls. It
     * is cleared on restart so that the first update always posts.
     */
    public String lastNotificationText = "";
    public final RefreshRunnable refreshRunnable = new RefreshRunnable(this);

    /** Reads one line ('\r' skipped); returns null at end of stream when nothing was read. */
    public static String readLine(BufferedReader reader) throws IOException {
        // The builder grows until a newline or the end of the stream, so a final line without a
        // trailing newline is still returned.
        StringBuilder builder = new StringBuilder();
        while (true) {
            int read = reader.read();
            if (read == -1) {
                if (builder.length() == 0) {
                    return null;
                }
                return builder.toString();
            }
            // For the input "ab\r\ncd" followed by end of stream, successive calls return "ab",
            // then "cd", then null. A bare "\n" returns an empty string, not null.
            if (read == '\n') {
                return builder.toString();
            }
            if (read != '\r') {
                // The cap is checked before appending, so a line holds at most 65536 kept
                // characters and the next one throws. Skipped '\r' characters do not count toward
                // it.
                if (builder.length() >= 65536) {
                    throw new IOException("\u5355\u884c\u884c\u60c5\u6570\u636e\u8d85\u8fc7\u4e0a\u9650");
                }
                builder.append((char) read);
            }
        }
    }

    /**
     * Builds one QuoteRow per market in the map's insertion order, a joined summary when there are
     * at least two rows, and the newest "at" timestamp. It then posts them together as a
     * QuoteListUpdate under gen. A market with no quote or a non-finite last still gets a
     * placeholder row, so rows matches markets in size and order.
     */
    public final void publishQuotes(int gen, LinkedHashMap markets, JSONObject quotes, boolean showChange) {
        Iterable entries = markets.entrySet();
        ArrayList rows = new ArrayList<>(IterableUtils.sizeOrDefault(entries));
        String summary = "";
        for (Object item : entries) {
            Map.Entry entry = (Map.Entry) item;
            String id = (String) entry.getKey();
            MarketEntry market = (MarketEntry) entry.getValue();
            JSONObject quote = quotes.optJSONObject(id);
            // A missing quote gives NaN. The test below rejects both NaN and infinities, because
            // Math.abs(NaN) <= MAX_VALUE is false.
            double last = quote != null ? quote.optDouble("last") : Double.NaN;
            QuoteRow row;
            if (quote != null && Math.abs(last) <= Double.MAX_VALUE) {
                // precision defaults to 2 and is capped at 10. For example, last 12345.678 gives
                // "12,345.68", and chgPct 1.234 gives "+1.23%". Locale.US fixes the separators.
                int precision = RangeUtils.coerceAtMost(quote.optInt("precision", 2), 10);
                double changePct = quote.optDouble("chgPct");
                String change = Math.abs(changePct) <= Double.MAX_VALUE
                        ? String.format(Locale.US, "%+.2f%%", changePct) : "";
                String price = String.format(Locale.US, "%,." + precision + "f", last);
                // Positive change is shown in teal and negative in red. Zero, missing or
                // non-finite change is white.
                int color = Math.abs(changePct) <= Double.MAX_VALUE && changePct != 0.0
                        ? changePct > 0.0 ? Color.rgb(38, 166, 154) : Color.rgb(239, 83, 80) : Color.WHITE;
                // Only the text row drops a hidden change. The QuoteLine still carries it, so the
                // overlay's own overlayChange setting decides separately.
                String shownChange = showChange ? change : "";
                ArrayList parts = new ArrayList<>();
                // Empty parts are dropped so that a hidden change leaves no trailing separator, as
                // in "name  12,345.68" instead of "name  12,345.68  ".
                for (Object part : CollectionUtils.listOf(new String[]{market.name, price, shownChange})) {
                    if (((String) part).length() > 0) {
                        parts.add(part);
                    }
                }
                String text = JoinUtils.joinToString(parts, "  ", null, null, null);
                row = new QuoteRow(text, new QuoteLine(market.icon, market.name, price, change, color));
            } else {
                // The placeholder row shows an em dash as the price, no change and white text.
                row = new QuoteRow(market.name.concat(" \u00b7 \u6682\u65e0\u62a5\u4ef7"),
                        new QuoteLine(market.icon, market.name, "\u2014", "", Color.WHITE));
            }
            rows.add(row);
        }
        if (rows.size() >= 2) {
            // Count how many rows share the same icon so the summary can tell them apart.
            LinkedHashMap counts = new LinkedHashMap<>();
            for (Object row : rows) {
                String icon = ((QuoteRow) row).line.icon;
                Object existing = counts.get(icon);
                if (existing == null && !counts.containsKey(icon)) {
                    existing = new Counter();
                }
                Counter counter = (Counter) existing;
                counter.count++;
                counts.put(icon, counter);
            }
            for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                entry.setValue(((Counter) entry.getValue()).count);
            }
            // Each row is formatted through GroupLabeler with these counts. With fewer than two
            // rows the summary stays empty.
            summary = JoinUtils.joinToString(rows, "  \u00b7  ", null, null, new GroupLabeler(counts));
        }
        // updatedAt is the largest "at" value across the markets. A missing quote counts as 0, and
        // an empty map leaves 0. For example, 1000, missing and 1500 give 1500.
        Iterator keys = markets.keySet().iterator();
        long updatedAt = 0L;
        if (keys.hasNext()) {
            JSONObject first = quotes.optJSONObject((String) keys.next());
            updatedAt = first != null ? first.optLong("at") : 0L;
            while (keys.hasNext()) {
                JSONObject quote = quotes.optJSONObject((String) keys.next());
                long at = quote != null ? quote.optLong("at") : 0L;
                if (updatedAt < at) {
                    updatedAt = at;
                }
            }
        }
        // Nothing is applied here. The result is handed to the main thread together with gen.
        postTask(gen, new QuoteListUpdate(this, rows, summary, updatedAt));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public final void onDestroy() {
        // After the generation is raised, no worker's gen equals the current one any more.
        destroyed = true;
        if (activeRing != null) {
            RingController.stop(activeRing);
        }
        generation++;
        for (Worker worker : workers) {
            worker.cancel();
        }
        // Drops every pending post on the handler, including a queued refreshRunnable and queued
        // tasks from postTask.
        handler.removeCallbacksAndMessages(null);
        ((OverlayController) this.overlayLazy.getValue()).hide();
        // The static status fields outlive this instance, so they are reset here.
        foregroundActive = false;
        alertsConnected = false;
        lastUpdateMillis = 0L;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system delivers when it restarts a START_STICKY service.
        String action = intent == null ? null : intent.getAction();
        // STOP_RING takes the alert id from the last path segment of the data Uri and does not
        // reload the config. If the service was not already in the foreground, it stops this start
        // again and asks not to be restarted.
        if (IntentHelper.equalsNullable(action, "com.melmevo.monitor.STOP_RING")) {
            Uri data = intent.getData();
            IntentHelper.stopRing(this, data == null ? null : data.getLastPathSegment());
            if (!foregroundActive) {
                stopSelf(startId);
            }
            return foregroundActive ? START_STICKY : START_NOT_STICKY;
        }
        JSONObject savedConfig;
        try {
            // Any failure to read or parse the config falls back to an empty object. Nothing is
            // then enabled, so the service stops below.
            String json = getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE).getString("config", "{}");
            savedConfig = new JSONObject(json == null ? "" : json);
        } catch (Throwable e) {
            savedConfig = new JSONObject();
        }
        config = savedConfig;
        String topic = config.optString("topic");
        JSONArray markets = config.optJSONArray("markets");
        if (markets == null) {
            markets = new JSONArray();
        }
        String api = MapUtils.quoteEndpoint(this);
        // Alerts need the alerts flag and a non-empty topic. Quotes need markets, a non-empty
        // endpoint, and either the notification or the overlay turned on.
        boolean alertsEnabled = config.optBoolean("alerts") && topic.length() > 0;
        boolean quoteEnabled = markets.length() > 0 && api.length() > 0
                && (config.optBoolean("quoteNotice") || config.optBoolean("overlay"));
        // showForeground runs before the enabled check, so even a start that ends in stopSelf has
        // first entered the foreground.
        if (!foregroundActive) {
            showForeground(false);
        }
        if (!alertsEnabled && !quoteEnabled) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The new generation is set before the old workers are cancelled.
        final int gen = generation + 1;
        generation = gen;
        for (Worker worker : workers) {
            worker.cancel();
        }
        // The display state is cleared and pushed at once with refreshOverlay(true), so stale
        // quotes and a stale connected status are not shown while the new workers start.
        quoteLines = EmptyList.INSTANCE;
        quoteSummary = "";
        overlayLines = EmptyList.INSTANCE;
        marketText = "";
        lastUpdateMillis = 0L;
        alertsConnected = false;
        lastNotificationText = "";
        refreshOverlay(true);

        ArrayList<Worker> workers = new ArrayList<>();
        if (alertsEnabled) {
            final boolean sound = config.optBoolean("sound", true);
            final boolean vibrate = config.optBoolean("vibrate", true);
            // A persisted ring is resumed only on a sticky restart. An until of 0 means no
            // deadline. An expired deadline, or disabled notifications, removes both keys instead.
            if (sound && intent == null) {
                SharedPreferences preferences = getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE);
                String alertId = preferences.getString("activeRing", null);
                if (alertId != null) {
                    long until = preferences.getLong("ringUntil", 0L);
                    if (((NotificationManager) this.notificationManagerLazy.getValue()).areNotificationsEnabled()
                            && (until == 0L || until > System.currentTimeMillis())) {
                        startRing(alertId, loadRing(), until);
                    } else {
                        preferences.edit().remove("activeRing").remove("ringUntil").apply();
                    }
                }
            }
            // The task receives the same Worker that onDestroy and the next start will cancel.
            final Worker worker = new Worker();
            worker.thread = ThreadFactoryUtils.startThread("kanpan-monitor", new AlertWatchTask(this, gen, worker, topic, sound, vibrate));
            workers.add(worker);
        }
        if (quoteEnabled) {
            // At most the first five markets are shown.
            int count = Math.min(markets.length(), 5);
            ArrayList marketObjects = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                JSONObject market = markets.optJSONObject(index);
                if (market != null) {
                    marketObjects.add(market);
                }
            }
            // The map is presized from the kept market count, with a floor of 16.
            int capacity = MathUtils.mapCapacity(IterableUtils.sizeOrDefault(marketObjects));
            LinkedHashMap<String, MarketEntry> quotes = new LinkedHashMap<String, MarketEntry>(capacity < 16 ? 16 : capacity);
            for (Object item : marketObjects) {
                JSONObject market = (JSONObject) item;
                // With duplicate ids, the later market replaces the value but keeps the first
                // one's position in the LinkedHashMap.
                String id = market.optString("id");
                String name = market.optString("name");
                String icon = market.optString("icon");
                quotes.put(id, new MarketEntry(name, StringUtils.take(3, icon)));
            }
            final boolean showChange = config.optBoolean("showChange", true);
            final Worker worker = new Worker();
            worker.thread = ThreadFactoryUtils.startThread("kanpan-monitor", new QuoteFetchTask(this, gen, worker, quotes, api, showChange));
            workers.add(worker);
        }
        this.workers = workers;
        return START_STICKY;
    }

    /**
     * The task is wrapped with gen and posted to the main-looper handler.
     */
    public final void postTask(int gen, Callback task) {
        handler.post(new PostRunnable(this, gen, task));
    }

    /**
     * Stops any previous ring, enters the foreground with the ringing flag, and persists the alert
     * id and deadline before playing, so a restart can resume them.
     */
    public final void startRing(String alertId, JSONObject alert, long until) {
        if (activeRing != null) {
            RingController.stop(activeRing);
        }
        showForeground(true);
        SharedPreferences preferences = getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE);
        activeRing = alertId;
        preferences.edit().putString("activeRing", alertId).putLong("ringUntil", until).apply();
        // The remaining milliseconds are rounded up to whole seconds and clamped to 1..60. For
        // example, 2500 ms left gives 3, 90 s left gives 60, and a passed deadline gives 1. An
        // until of 0 passes 0.
        int limitSeconds = until == 0L ? 0
                : (int) RangeUtils.coerceIn((until - System.currentTimeMillis() + 999L) / 1000L, 1L, 60L);
        RingController.play(this, alertId, alert, limitSeconds, false, new RingCallback(this, alertId, preferences));
    }

    public final void showForeground(boolean ringing) {
        // status is null when alerts are off, and listOfNotNull then drops it. With alerts on, a
        // connection and marketText "X", the text is the connected string, then " · ", then "X".
        String status = config.optBoolean("alerts")
                ? alertsConnected ? "\u8b66\u62a5\u5df2\u8fde\u63a5" : "\u8b66\u62a5\u6b63\u5728\u8fde\u63a5" : null;
        String market = this.marketText;
        String alertText = JoinUtils.joinToString(ArrayUtils.listOfNotNull(new String[]{status, market.length() > 0 ? market : null}), " \u00b7 ", null, null, null);
        List lines = config.optBoolean("quoteNotice") ? quoteLines : EmptyList.INSTANCE;
        String summary = config.optBoolean("quoteNotice") ? quoteSummary : "";
        Notification notification = NotificationHelper.build(this, lines, alertText.length() == 0 ? "\u540e\u53f0\u76ef\u76d8\u8fd0\u884c\u4e2d" : alertText, summary);
        int sdk = Build.VERSION.SDK_INT;
        // Special-use service type from API 34; media playback while ringing.
        int type = sdk >= 34 ? ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE : 0;
        // The media-playback type is added only while a ring is playing.
        int ringType = ringing ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK : 0;
        // On API 29 and above, a non-zero type goes through NotificationCompatHelper. On API 29 to
        // 33 when not ringing, the type is 0, and below API 29 the plain call is always used.
        if (sdk >= 29 && (type != 0 || ringing)) {
            NotificationCompatHelper.startForeground(this, notification, type | ringType);
        } else {
            // The same id 8142 is used by updateNotification, so its notify replaces this
            // foreground notification.
            startForeground(8142, notification);
        }
        foregroundActive = true;
    }

    /**
     * Builds the same content as showForeground but posts it only when it differs from the last
     * posted content.
     */
    public final void updateNotification() {
        String status = config.optBoolean("alerts")
                ? alertsConnected ? "\u8b66\u62a5\u5df2\u8fde\u63a5" : "\u8b66\u62a5\u6b63\u5728\u8fde\u63a5" : null;
        String market = this.marketText;
        String alertText = JoinUtils.joinToString(ArrayUtils.listOfNotNull(new String[]{status, market.length() > 0 ? market : null}), " \u00b7 ", null, null, null);
        List lines = config.optBoolean("quoteNotice") ? quoteLines : EmptyList.INSTANCE;
        String summary = config.optBoolean("quoteNotice") ? quoteSummary : "";
        // The comparison key joins status, summary and lines with newlines, so a change in any one
        // of them triggers a post.
        String render = new StringBuilder(alertText).append('\n').append(summary).append('\n')
                .append(JoinUtils.joinToString(lines, "\n", null, null, null)).toString();
        if (render.equals(lastNotificationText)) {
            return;
        }
        lastNotificationText = render;
        // The throttle time is recorded only when a notification is actually posted.
        lastNotifyTime = SystemClock.elapsedRealtime();
        ((NotificationManager) this.notificationManagerLazy.getValue()).notify(8142, NotificationHelper.build(this, lines, alertText.length() == 0 ? "\u540e\u53f0\u76ef\u76d8\u8fd0\u884c\u4e2d" : alertText, summary));
    }

    /**
     * Applies the overlay settings to the controller's view and window params, then refreshes the
     * notification, either immediately or throttled.
     */
    public final void refreshOverlay(boolean immediate) {
        if (config.optBoolean("overlay")) {
            OverlayController overlay = (OverlayController) this.overlayLazy.getValue();
            List lines = this.overlayLines;
            boolean locked = config.optBoolean("locked");
            // opacity defaults to 85 and is capped at 100.
            int opacity = RangeUtils.coerceAtMost(config.optInt("opacity", 85), 100);
            boolean showIcon = config.optBoolean("overlayIcon", true);
            boolean showName = config.optBoolean("overlayName");
            boolean showChange = config.optBoolean("overlayChange");
            Context context = overlay.context;
            // Without the draw-over-apps permission the overlay is hidden, and the rest of the
            // method still updates the notification.
            if (!Settings.canDrawOverlays(context)) {
                overlay.hide();
            } else {
                View current = overlay.view;
                // A view that is no longer attached is forgotten, so it gets a fresh addView
                // instead of an updateViewLayout.
                if (current != null && !current.isAttachedToWindow()) {
                    overlay.view = null;
                    overlay.params = null;
                }
                SharedPreferences preferences = context.getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE);
                // Not focusable and not touch-modal; a locked overlay also ignores touches.
                int windowFlags = (locked ? WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE : 0)
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                TextView view = overlay.view;
                if (view == null) {
                    view = new TextView(context);
                    view.setTextSize(12.0F);
                    view.setTextColor(Color.WHITE);
                    view.setSingleLine(false);
                    view.setMaxLines(5);
                    view.setIncludeFontPadding(false);
                    view.setLineSpacing(0.0F, 1.05F);
                    view.setPadding(overlay.dp(5), overlay.dp(2), overlay.dp(5), overlay.dp(2));
                    // The touch listener is set only when a new view is created.
                    view.setOnTouchListener(new OverlayTouchListener(overlay));
                }
                WindowManager.LayoutParams params = overlay.params;
                // Existing params are reused so a position changed while the overlay is shown
                // survives refreshes. New ones start at the saved overlayX/overlayY, or 10dp/100dp
                // from the top-left.
                if (params == null) {
                    // The application overlay type is required from API 26; older releases use
                    // the phone type.
                    params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= 26
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                            windowFlags, PixelFormat.TRANSLUCENT);
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    params.x = preferences.getInt("overlayX", overlay.dp(10));
                    params.y = preferences.getInt("overlayY", overlay.dp(100));
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (lines.isEmpty()) {
                    builder.append("\u2014");
                    // Each span is exclusive at both ends, so text appended later does not inherit
                    // the previous line's color.
                    builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    int index = 0;
                    for (Object item : lines) {
                        QuoteLine line = (QuoteLine) item;
                        // A newline goes between lines, not before the first one.
                        if (index > 0) {
                            builder.append('\n');
                        }
                        int start = builder.length();
                        String icon = line.icon;
                        // Blank or disabled icon, name and change are dropped, but price is always
                        // kept. For example, showName off with icon "A", price "1.00" and change
                        // "+0.5%" gives "A 1.00 +0.5%".
                        if (!showIcon || StringUtils.isBlank(icon)) {
                            icon = null;
                        }
                        String name = line.name;
                        if (!showName || StringUtils.isBlank(name)) {
                            name = null;
                        }
                        String price = line.price;
                        String change = line.change;
                        if (!showChange || StringUtils.isBlank(change)) {
                            change = null;
                        }
                        builder.append(JoinUtils.joinToString(ArrayUtils.listOfNotNull(new String[]{icon, name, price, change}), " ", null, null, null));
                        builder.setSpan(new ForegroundColorSpan(line.color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        index++;
                    }
                }
                view.setText(builder);
                // Opacity 0 removes the background entirely.
                if (opacity == 0) {
                    view.setBackground(null);
                } else {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(overlay.dp(4));
                    // Maps 0..100 to an alpha of 0..255. For example, 85 * 2.55 = 216.75, which
                    // rounds to 217, over a fixed dark blue.
                    double alpha = opacity * 2.55;
                    if (Double.isNaN(alpha)) {
                        Logger.fail("Cannot round NaN value.");
                        return;
                    }
                    drawable.setColor(Color.argb(alpha > 2.147483647E09 ? Integer.MAX_VALUE
                            : alpha < -2.147483648E09 ? Integer.MIN_VALUE : (int) Math.round(alpha), 20, 32, 52));
                    view.setBackground(drawable);
                }
                view.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                // Flags and alpha are reapplied to reused params, so toggling locked takes effect
                // on an overlay that is already shown.
                params.flags = windowFlags;
                params.alpha = locked ? 0.79F : 1.0F;
                try {
                    // The view and params are stored on the controller only after addView or
                    // updateViewLayout succeeds.
                    TextView attached = overlay.view;
                    ViewManager windowManager = overlay.windowManager;
                    if (attached == null) {
                        windowManager.addView(view, params);
                    } else {
                        windowManager.updateViewLayout(view, params);
                    }
                    overlay.view = view;
                    overlay.params = params;
                } catch (SecurityException | WindowManager.BadTokenException | IllegalArgumentException e) {
                    // If the window cannot be added or updated, the overlay is hidden.
                    overlay.hide();
                }
            }
        } else {
            ((OverlayController) this.overlayLazy.getValue()).hide();
        }
        // An immediate refresh bypasses the throttle and cancels any pending refresh.
        if (immediate) {
            handler.removeCallbacks(refreshRunnable);
            refreshScheduled = false;
            updateNotification();
            return;
        }
        // Notification updates are throttled to one per 500 ms.
        long sinceLast = SystemClock.elapsedRealtime() - lastNotifyTime;
        // For example, if the last post was 200 ms ago, refreshRunnable is queued for 300 ms
        // later, and further calls in that window add nothing while refreshScheduled is set.
        if (sinceLast >= 500L) {
            handler.removeCallbacks(refreshRunnable);
            refreshScheduled = false;
            updateNotification();
        } else if (!refreshScheduled) {
            refreshScheduled = true;
            handler.postDelayed(refreshRunnable, 500L - sinceLast);
        }
    }

    /**
     * Reads the "ring" JSON passed to RingController.play. Any read or parse failure yields an
     * empty object.
     */
    public final JSONObject loadRing() {
        JSONObject ringConfig;
        try {
            String json = getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE).getString("ring", "{}");
            ringConfig = new JSONObject(json == null ? "" : json);
        } catch (Throwable e) {
            ringConfig = new JSONObject();
        }
        return ringConfig;
    }
}
