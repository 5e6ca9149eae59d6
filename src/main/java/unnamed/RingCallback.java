package unnamed;

import android.content.SharedPreferences;

import com.melmevo.monitor.MonitorService;

/**
 * Runs when an alert ring ends (kind 1, the only kind): if it is the active ring, forgets it and
 * re-enters the foreground without the ringing type.
 */
public final class RingCallback implements Callback {
    public final MonitorService service;
    public final String alertId;
    public final SharedPreferences prefs;
    public final int kind;

    public RingCallback(MonitorService service, String alertId, SharedPreferences prefs, int kind) {
        this.service = service;
        this.alertId = alertId;
        this.prefs = prefs;
        this.kind = kind;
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
