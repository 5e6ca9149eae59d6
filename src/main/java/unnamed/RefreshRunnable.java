package unnamed;

import com.melmevo.monitor.MonitorService;

/**
 * The throttled notification refresh (kind 6, the only kind).
 */
public final class RefreshRunnable implements Runnable {
    public final int kind;
    public final MonitorService service;

    public RefreshRunnable(int kind, MonitorService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        service.refreshScheduled = false;
        service.updateNotification();
    }
}
