package unnamed;

import java.net.HttpURLConnection;

/**
 * Handle of one background loop: its thread, its stop flag and the connection it has open.
 */
public final class Worker {
    public Thread thread;
    public volatile boolean cancelled;
    public volatile HttpURLConnection connection;

    /** Stops the loop, interrupts its thread and closes its open connection. */
    public final void cancel() {
        cancelled = true;
        Thread current = thread;
        if (current != null) {
            current.interrupt();
        }
        HttpURLConnection open = connection;
        if (open != null) {
            // The JDK's disconnect waits for a read blocked on the stream, so it runs on its own thread.
            new Thread(open::disconnect, "kanpan-disconnect").start();
        }
    }
}
