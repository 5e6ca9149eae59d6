package unnamed;

/** A key of a ValueBundle. */
public final class KeyItem {
}
