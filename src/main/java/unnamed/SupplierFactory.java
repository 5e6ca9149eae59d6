/*
 * Builds one service part on demand, chosen by kind: 2 gives a new OverlayController for the
 * service, and any other kind gives the NotificationManager system service.
 */
package unnamed;

import android.app.NotificationManager;

import com.melmevo.monitor.MonitorService;

/**
 * Makes a lazily created service part: 2 the overlay controller, 3 the notification manager.
 */
public final class SupplierFactory implements Callback {
    public final MonitorService service;
    public final int kind;

    public SupplierFactory(MonitorService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 2:
                return new OverlayController(service);
            // The default branch covers 3 and every other value, so an unknown kind also returns
            // the NotificationManager.
            default:
                return service.getSystemService(NotificationManager.class);
        }
    }
}
