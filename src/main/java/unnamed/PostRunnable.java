package unnamed;

import com.melmevo.monitor.MonitorService;

/**
 * Runs a task posted to the main thread (kind 3, the only kind), unless the service was destroyed
 * or restarted since the task was made.
 */
public final class PostRunnable implements Runnable {
    public final MonitorService service;
    public final int gen;
    public final Callback task;
    public final int kind;

    public PostRunnable(MonitorService service, int gen, Callback task, int kind) {
        this.service = service;
        this.gen = gen;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!service.destroyed && gen == service.generation) {
            task.call();
        }
    }
}
