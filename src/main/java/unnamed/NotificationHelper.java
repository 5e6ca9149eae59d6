/*
 * Builds the app's notifications. showAlert posts a tagged alert under id 8143 on a channel picked
 * by its sound and vibration flags. build returns the ongoing live-monitor notification for the
 * caller to post. On API 26 and up, each path creates its channel first through
 * ApiCompat.prepareChannelApi and builds with ApiCompat.createBuilder; below 26 it uses the plain
 * builder and sets vibration on the notification itself. The only shared state is the
 * channelCreated flag and the vibration pattern.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.melmevo.monitor.AlertStopReceiver;
import com.melmevo.monitor.MonitorService;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification plumbing for alert rings and the live-monitor notification.
 */
public abstract class NotificationHelper {

    // Set once the live-monitor channel has been created.
    public static volatile boolean channelCreated;

    /**
     * Waits 0 ms, vibrates 320, pauses 150, then vibrates 320, following the alternating off/on
     * timing format of the platform vibration APIs.
     */
    public static final long[] vibrationPattern = {0L, 320L, 150L, 320L};

    /**
     * Posts an alert notification tagged with {@code alertKey}. Returns false when
     * notifications are disabled or the alert channel is blocked. A non-null
     * {@code stopIntent} adds a stop action, fires on dismissal, and makes a tap open
     * the App with the stop extras; otherwise a tap just opens the App.
     */
    public static boolean showAlert(
        Context context,
        String alertKey,
        String title,
        String content,
        boolean sound,
        boolean vibrate,
        PendingIntent stopIntent
    ) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (!manager.areNotificationsEnabled()) return false;

        // The label goes into the channel name. Both flags give the combined label, a single flag
        // gives its own label, and neither flag gives the silent one.
        String playbackLabel = (sound && vibrate) ? "铃声和振动"
            : sound ? "铃声"
            : vibrate ? "振动" : "静音";
        // The id encodes both flags, giving four possible channels. For example, sound without
        // vibration ends in "sn", and neither flag ends in "qn". A channel's sound and vibration
        // are fixed once it exists, so each combination needs its own id.
        String channelId = "kanpan_alert_playback_" + (sound ? "s" : "q") + (vibrate ? "v" : "n");
        if (Build.VERSION.SDK_INT >= 26) {
            ApiCompat.prepareChannelApi();
            String channelName = "警报 · " + playbackLabel;
            int baseImportance = (sound || vibrate) ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, baseImportance);
            // The channel sound is cleared for every flag combination, so posting never plays a
            // channel sound even when sound is true.
            channel.setSound(null, null);
            if (vibrate) {
                channel.setVibrationPattern(vibrationPattern);
            } else {
                channel.enableVibration(false);
            }
            manager.createNotificationChannel(channel);
            // createNotificationChannel keeps the user's settings for an existing id, so the
            // channel is read back. If the user has set its importance to none, nothing is posted
            // and false is returned.
            NotificationChannel created = manager.getNotificationChannel(channelId);
            if (created != null && created.getImportance() == NotificationManager.IMPORTANCE_NONE) return false;
        }

        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
            ? ApiCompat.createBuilder(context, channelId)
            : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(new Notification.BigTextStyle().bigText(content));

        // The intent stays null when the package has no launch intent, so a tap then only
        // auto-cancels the notification.
        PendingIntent contentIntent = null;
        if (stopIntent != null) {
            // Tap opens the App carrying the alert key and stop secret.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.putExtra("kanpan_stop_ring", alertKey);
                launchIntent.putExtra("kanpan_stop_secret", AlertStopReceiver.stopToken);
                // Using the key's hash as the request code gives each alert its own PendingIntent,
                // so FLAG_UPDATE_CURRENT doesn't overwrite another alert's stop extras. The plain
                // tap branch below shares request code 0.
                contentIntent = PendingIntent.getActivity(context, alertKey.hashCode(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } else {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }
        builder.setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setCategory(Notification.CATEGORY_EVENT)
            .setVisibility(Notification.VISIBILITY_PRIVATE);
        // Lock-screen version without the alert details.
        Notification.Builder publicBuilder = Build.VERSION.SDK_INT >= 26
            ? ApiCompat.createBuilder(context, channelId)
            : new Notification.Builder(context);
        Notification publicVersion = publicBuilder
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("行情助手 · 价格预警")
            .setContentText("解锁后查看预警详情")
            .build();
        // Priority only takes effect below API 26; from 26 the channel importance set above
        // governs.
        builder.setPublicVersion(publicVersion).setPriority(Notification.PRIORITY_HIGH);
        // Without channels the vibration is set on the notification itself.
        if (Build.VERSION.SDK_INT < 26 && vibrate) {
            builder.setVibrate(vibrationPattern);
        }
        if (stopIntent != null) {
            Icon stopTile = Icon.createWithResource(context, android.R.drawable.ic_lock_idle_alarm);
            builder.addAction(new Notification.Action.Builder(
                    stopTile,
                    "停止响铃",
                    stopIntent
                ).build());
            // Passing the same stop intent as the delete intent means swiping the alert away stops
            // the ring just as the action button does.
            builder.setDeleteIntent(stopIntent);
        }
        // The tag and id 8143 identify the alert, matching the cancel calls in DeferredAction kind
        // 2. Posting again with the same alertKey replaces the earlier alert.
        manager.notify(alertKey, 8143, builder.build());
        return true;
    }

    /**
     * Builds the ongoing live-monitor notification. The content text is {@code summary}
     * when non-empty, else the first line, else {@code stateLine}; the expanded text
     * lists all lines followed by {@code stateLine}.
     */
    public static Notification build(
        MonitorService service,
        List<String> lines,
        String stateLine,
        String summary
    ) {
        // The flag only skips repeat channel creation within this process. A new process starts
        // with it false and creates the same channel id again.
        if (Build.VERSION.SDK_INT >= 26 && !channelCreated) {
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            ApiCompat.prepareChannelApi();
            NotificationChannel channel = new NotificationChannel("kanpan_live_monitor", "实时盯盘", NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
            channelCreated = true;
        }
        String keptTitle = lines.isEmpty() ? "行情助手 · 后台盯盘" : "行情助手 · 实时行情";
        String text = summary;
        if (text == null || text.length() == 0) {
            text = lines.isEmpty() ? null : lines.get(0);
            // A null first line also falls through to stateLine. For example, an empty summary
            // with lines ["A", "B"] gives "A", and with no lines gives stateLine.
            if (text == null) {
                text = stateLine;
            }
        }
        // The capacity leaves room for the state line appended last. Two lines give three rows,
        // joined by newlines into the expanded text.
        ArrayList<String> allLines = new ArrayList<>(lines.size() + 1);
        allLines.addAll(lines);
        allLines.add(stateLine);
        Notification.Builder builder = (Build.VERSION.SDK_INT >= 26
            ? ApiCompat.createBuilder(service, "kanpan_live_monitor")
            : new Notification.Builder(service))
            .setSmallIcon(android.R.drawable.ic_menu_sort_by_size)
            .setContentTitle(keptTitle)
            .setContentText(text)
            .setStyle(new Notification.BigTextStyle().bigText(JoinUtils.joinToString(allLines, "\n", null, null, null)));
        // Tap opens the App without extras.
        Intent openIntent = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
        PendingIntent contentIntent = openIntent != null
            ? PendingIntent.getActivity(service, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
            : null;
        // Ongoing keeps the notification from being swiped away, and only-alert-once keeps later
        // updates quiet after the first post.
        return builder.setContentIntent(contentIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setPriority(Notification.PRIORITY_LOW)
            .build();
    }
}
