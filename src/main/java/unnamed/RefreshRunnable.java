/*
 * Runs a throttled notification refresh, clearing refreshScheduled before calling
 * updateNotification so the flag no longer reports a pending refresh once this one has begun.
 */
package unnamed;

import com.melmevo.monitor.MonitorService;

/**
 * The throttled notification refresh.
 */
public final class RefreshRunnable implements Runnable {
    public final MonitorService service;

    public RefreshRunnable(MonitorService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.refreshScheduled = false;
        service.updateNotification();
    }
}
