package unnamed;

import com.melmevo.monitor.MonitorService;

/**
 * Runs a task posted to the main thread, unless the service was destroyed
 * or restarted since the task was made.
 */
public final class PostRunnable implements Runnable {
    public final MonitorService service;
    public final int gen;
    public final Callback task;

    public PostRunnable(MonitorService service, int gen, Callback task) {
        this.service = service;
        this.gen = gen;
        this.task = task;
    }

    @Override
    public final void run() {
        if (!service.destroyed && gen == service.generation) {
            task.call();
        }
    }
}
