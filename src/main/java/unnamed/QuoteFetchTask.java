/*
 * Runs on a worker thread and keeps one quote stream open for all watched markets, passing each
 * JSON line it receives to the service's publishQuotes along with gen and showChange. Each round
 * opens its request through the Worker, so that cancel() can close it. It reads until the stream
 * ends or the worker is cancelled, then closes the request. Unless cancelled, it then posts a
 * failure text and pauses before reconnecting.
 */
package unnamed;

import android.net.Uri;

import com.melmevo.monitor.MonitorService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Quote watch: keeps a quote stream for the markets open until cancelled, publishing each update,
 * and reports a lost or refused connection in marketText before retrying after a pause.
 */
public final class QuoteFetchTask implements Runnable {
    public final MonitorService service;
    public final int gen;
    public final Worker worker;
    public final LinkedHashMap<String, MarketEntry> markets;
    public final String api;
    public final boolean showChange;

    public QuoteFetchTask(MonitorService service, int gen, Worker worker, LinkedHashMap<String, MarketEntry> markets,
            String api, boolean showChange) {
        this.service = service;
        this.gen = gen;
        this.worker = worker;
        this.markets = markets;
        this.api = api;
        this.showChange = showChange;
    }

    @Override
    public final void run() {
        // The ids are joined once, in the map's insertion order; for example, the keys btc and eth
        // give "btc,eth".
        String ids = String.join(",", markets.keySet());
        while (!worker.cancelled) {
            // Each round resets this to the default failure text, and only a 401 replaces it; the
            // text is posted only after the connection has closed.
            String failure = "\u884c\u60c5\u8fde\u63a5\u4e2d\u65ad";
            try {
                // Commas stay unencoded so the ids remain a comma-separated query value.
                HttpURLConnection connection = worker.open(api + "/quotes?ids=" + Uri.encode(ids, ","), service);
                int code = connection.getResponseCode();
                if (code == 401) {
                    failure = "\u884c\u60c5\u9274\u6743\u5931\u8d25";
                } else if (code == 200) {
                    // A 200 clears any earlier failure text before the first quote arrives.
                    postMarketText("");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Encodings.UTF_8));
                    String line;
                    // Cancellation is checked before each line, so a cancel stops publishing even
                    // while the stream keeps sending.
                    while (!worker.cancelled && (line = MonitorService.readLine(reader)) != null) {
                        service.publishQuotes(gen, markets, new JSONObject(line), showChange);
                    }
                }
            } catch (Exception e) {
                // A failed or lost connection is reported and retried below.
            }
            // close returns false once the worker is cancelled, so a cancelled loop exits without
            // posting a failure text.
            if (!worker.close()) {
                return;
            }
            postMarketText(failure);
            if (!worker.pause()) {
                return;
            }
        }
    }

    private void postMarketText(String text) {
        service.postTask(gen, () -> {
            service.marketText = text;
            service.refreshOverlay(false);
            return UnitResult.INSTANCE;
        });
    }
}
