package unnamed;

import android.content.SharedPreferences;

import com.melmevo.monitor.MonitorService;

/**
 * Runs when an alert ring ends: if it is the active ring, forgets it and
 * re-enters the foreground without the ringing type.
 */
public final class RingCallback implements Callback {
    public final MonitorService service;
    public final String alertId;
    public final SharedPreferences prefs;

    public RingCallback(MonitorService service, String alertId, SharedPreferences prefs) {
        this.service = service;
        this.alertId = alertId;
        this.prefs = prefs;
    }

    @Override
    public final Object call() {
        if (alertId.equals(service.activeRing)) {
            service.activeRing = null;
            prefs.edit().remove("activeRing").remove("ringUntil").apply();
            if (!service.destroyed) {
                service.showForeground(false);
            }
        }
        return UnitResult.INSTANCE;
    }
}
