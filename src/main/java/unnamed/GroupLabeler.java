package unnamed;

import java.util.Map;

/**
 * Labels a quote row for the summary (kind 1, the only kind): its icon when no other row shares
 * that icon, else its name, then a space and its price.
 */
public final class GroupLabeler {
    public final int kind;
    /** Rows per icon. */
    public final Map counts;

    public GroupLabeler(int kind, Map counts) {
        this.kind = kind;
        this.counts = counts;
    }

    public final Object invoke(Object row) {
        QuoteLine line = ((QuoteRow) row).line;
        String label = Integer.valueOf(1).equals(counts.get(line.icon)) ? line.icon : line.name;
        return label + " " + line.price;
    }
}
