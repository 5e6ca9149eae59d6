/*
 * Wraps one deferred side effect as a Callback. The constructor stores a kind code with a target
 * and an argument, and call() casts both to the types that kind needs before acting. Kinds 0, 1
 * and 2 return UnitResult.INSTANCE. Any other kind returns whatever MonitorPlugin.endPreview gives
 * for the target string and the plugin argument.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.service.notification.StatusBarNotification;

import com.melmevo.monitor.MonitorPlugin;

// Small task chosen by kind: 0 and 1 handle audio focus, 2 clears the active ring and
// its alert notifications, anything else runs a MonitorPlugin callback.
public final class DeferredAction implements Callback {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DeferredAction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                // Kind 0 expects an AudioManager target and an AudioFocusRequest argument. Any
                // other pair fails at the cast with ClassCastException.
                ApiCompat.requestAudioFocus((AudioManager) target, (AudioFocusRequest) argument);
                return UnitResult.INSTANCE;
            case 1:
                ((AudioManager) target).abandonAudioFocus((AudioFocusListener) argument);
                return UnitResult.INSTANCE;
            case 2: {
                Context context = (Context) target;
                String alertKey = (String) argument;
                SharedPreferences prefs = context.getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE);
                // The ring tag must be read before the next line removes it from preferences, or
                // it could no longer be cancelled.
                String activeRing = prefs.getString("activeRing", null);
                prefs.edit().remove("activeRing").remove("ringUntil").apply();
                RingController.setActive(null);
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                // A null or empty alertKey skips the tagged cancel. The stored ring is cancelled
                // separately only when it differs from alertKey, so the same tag is never
                // cancelled twice here.
                if (alertKey != null && alertKey.length() != 0) {
                    manager.cancel(alertKey, 8143);
                }
                if (activeRing != null && activeRing.length() != 0 && !activeRing.equals(alertKey)) {
                    manager.cancel(activeRing, 8143);
                }
                // Also cancel any remaining alert notifications, whatever their tag.
                try {
                    StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
                    for (StatusBarNotification notification : activeNotifications) {
                        if (notification.getId() == 8143) {
                            manager.cancel(notification.getTag(), notification.getId());
                        }
                    }
                } catch (Throwable e) {}
                return UnitResult.INSTANCE;
            }
            default:
                return MonitorPlugin.endPreview((String) target, (MonitorPlugin) argument);
        }
    }
}
