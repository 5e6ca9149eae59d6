/*
 * Splits prebuilt quote rows into the notification texts and overlay lines the service keeps, and
 * swaps both in together with the summary and the update time. It then clears marketText and
 * redraws the overlay, all inside one callback.
 */
package unnamed;

import com.melmevo.monitor.MonitorService;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a set of quote rows to the service on the main thread and refreshes what shows them.
 */
public final class QuoteListUpdate implements Callback {
    public final MonitorService service;
    public final List rows;
    public final String summary;
    public final long updatedAt;

    public QuoteListUpdate(MonitorService service, List rows, String summary, long updatedAt) {
        this.service = service;
        this.rows = rows;
        this.summary = summary;
        this.updatedAt = updatedAt;
    }

    @Override
    public final Object call() {
        // Both lists keep row order, so texts.get(i) and lines.get(i) always come from the same
        // row.
        ArrayList texts = new ArrayList(rows.size());
        ArrayList lines = new ArrayList(rows.size());
        for (Object item : rows) {
            QuoteRow row = (QuoteRow) item;
            texts.add(row.text);
            lines.add(row.line);
        }
        service.quoteLines = texts;
        service.overlayLines = lines;
        service.quoteSummary = summary;
        MonitorService.lastUpdateMillis = updatedAt;
        // Clearing marketText drops any failure text that was shown while the stream was down.
        service.marketText = "";
        service.refreshOverlay(false);
        return UnitResult.INSTANCE;
    }
}
