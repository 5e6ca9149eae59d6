package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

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

    /** Opens a request of url with the stored credential, as the connection that cancel() closes. */
    public final HttpURLConnection open(String url, Context context) throws IOException {
        HttpURLConnection opened = (HttpURLConnection) new URL(url).openConnection();
        connection = opened;
        opened.setConnectTimeout(10000);
        opened.setRequestProperty("Authorization", "Bearer " + MapUtils.quoteCredential(context));
        return opened;
    }

    /** Closes the open connection; true unless the worker was cancelled. */
    public final boolean close() {
        HttpURLConnection open = connection;
        connection = null;
        if (open != null) {
            open.disconnect();
        }
        return !cancelled;
    }

    /** Waits before a retry; false when interrupted. */
    public final boolean pause() {
        try {
            Thread.sleep(3000L);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
