package unnamed;

/**
 * Raises the failures of the checks in this code; each call throws.
 */
public final class Logger {
    private Logger() {
    }

    /** Throws IllegalStateException with the message. */
    public static void error(Object message) {
        throw new IllegalStateException(String.valueOf(message));
    }

    /** Throws IllegalArgumentException with the message. */
    public static void fail(Object message) {
        throw new IllegalArgumentException(String.valueOf(message));
    }
}
