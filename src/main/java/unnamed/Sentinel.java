package unnamed;

/**
 * Marks a value that has not been computed yet.
 */
public final class Sentinel {
    public static final Sentinel UNSET = new Sentinel();

    private Sentinel() {
    }
}
