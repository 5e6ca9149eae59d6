package unnamed;

/**
 * One market's overlay line: icon, name, formatted price and change, and its text color.
 */
public final class QuoteLine {
    public final String icon;
    public final String name;
    public final String price;
    public final String change;
    public final int color;

    public QuoteLine(String icon, String name, String price, String change, int color) {
        this.icon = icon;
        this.name = name;
        this.price = price;
        this.change = change;
        this.color = color;
    }
}
