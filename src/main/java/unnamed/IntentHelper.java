package unnamed;

import android.content.Context;

import com.melmevo.monitor.AlertStopReceiver;

/**
 * Equality and the stop-ring action shared by the receiver, the plugin and the service.
 */
public final class IntentHelper {
    private IntentHelper() {
    }

    /** Equality where two nulls are equal. */
    public static boolean equalsNullable(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * On the main thread: stops whatever rings, whichever alert is named, then clears the saved
     * ring and the alert notifications.
     */
    public static void stopRing(Context context, String alertId) {
        AlertStopReceiver.mainHandler.post(() -> {
            RingController.stop(null);
            new DeferredAction(2, context, alertId).call();
        });
    }
}
