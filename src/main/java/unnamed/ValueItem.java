package unnamed;

/** An item of a ValueBundle. */
public final class ValueItem {
}
