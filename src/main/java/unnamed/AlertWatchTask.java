/*
 * Watches one topic's alerts on a worker thread, in a loop. Each pass opens the alerts endpoint
 * and, on a 200, marks the stream connected. It then reads one JSON alert per line until the
 * stream ends or the worker is cancelled. After every pass the worker is closed, marked
 * disconnected and paused before the next try; a false from close or pause ends the task. Each
 * change to service state is posted to the main thread through postTask, tagged with gen.
 */
package unnamed;

import android.net.Uri;

import com.melmevo.monitor.MonitorService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Alert watch: keeps a stream of the topic's alerts open until cancelled, reconnecting after a
 * pause, and shows each alert (and rings) on the main thread.
 */
public final class AlertWatchTask implements Runnable {
    public final MonitorService service;
    public final int gen;
    public final Worker worker;
    public final String topic;
    public final boolean sound;
    public final boolean vibrate;

    public AlertWatchTask(MonitorService service, int gen, Worker worker, String topic, boolean sound, boolean vibrate) {
        this.service = service;
        this.gen = gen;
        this.worker = worker;
        this.topic = topic;
        this.sound = sound;
        this.vibrate = vibrate;
    }

    @Override
    public final void run() {
        while (!worker.cancelled) {
            try {
                // Uri.encode escapes the topic, so slashes or spaces stay inside a single path
                // segment.
                HttpURLConnection connection = worker.open(MapUtils.quoteEndpoint(service) + "/alerts/" + Uri.encode(topic), service);
                // Any other status skips reading and falls through to close and pause, so server
                // errors are retried like lost connections.
                if (connection.getResponseCode() == 200) {
                    postConnected(true);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Encodings.UTF_8));
                    String line;
                    // Cancellation is checked before each line, so a cancel stops reading after
                    // the current alert.
                    while (!worker.cancelled && (line = MonitorService.readLine(reader)) != null) {
                        // A malformed line throws JSONException, which drops this connection and
                        // leads to a retry.
                        JSONObject alert = new JSONObject(line);
                        postAlert(alert.optString("id"), alert.optString("title"), alert.optString("body"));
                    }
                }
            } catch (Exception e) {
                // A failed or lost connection is retried below.
            }
            if (!worker.close()) {
                return;
            }
            postConnected(false);
            if (!worker.pause()) {
                return;
            }
        }
    }

    private void postConnected(boolean connected) {
        service.postTask(gen, () -> {
            MonitorService.alertsConnected = connected;
            service.refreshOverlay(false);
            return UnitResult.INSTANCE;
        });
    }

    private void postAlert(String id, String title, String body) {
        service.postTask(gen, () -> {
            boolean shown = NotificationHelper.showAlert(service, id, title, body, sound, vibrate,
                    sound ? MapUtils.alertIntent(service, id) : null);
            if (shown && sound) {
                JSONObject ring = service.loadRing();
                int duration = ring.optInt("duration", 30);
                // duration is in seconds, and 0 means ringing has no end time (0L). With the
                // default 30, the end time is now plus 30000 ms.
                service.startRing(id, ring, duration == 0 ? 0L : System.currentTimeMillis() + duration * 1000L);
            }
            return UnitResult.INSTANCE;
        });
    }
}
