package unnamed;

/**
 * A configured market: its display name and its icon (at most three characters).
 */
public final class MarketEntry {
    public final String name;
    public final String icon;

    public MarketEntry(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }
}
