package unnamed;

/**
 * A mutable count, for tallying in a map.
 */
public final class Counter {
    public int count;
}
