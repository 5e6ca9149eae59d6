package unnamed;

/**
 * One market's notification text together with its overlay line.
 */
public final class QuoteRow {
    public final String text;
    public final QuoteLine line;

    public QuoteRow(String text, QuoteLine line) {
        this.text = text;
        this.line = line;
    }
}
