package unnamed;

import java.util.Map;

/**
 * Labels a quote row for the summary: its icon when no other row shares
 * that icon, else its name, then a space and its price.
 */
public final class GroupLabeler {
    /** Rows per icon. */
    public final Map counts;

    public GroupLabeler(Map counts) {
        this.counts = counts;
    }

    public final Object invoke(Object row) {
        QuoteLine line = ((QuoteRow) row).line;
        String label = Integer.valueOf(1).equals(counts.get(line.icon)) ? line.icon : line.name;
        return label + " " + line.price;
    }
}
