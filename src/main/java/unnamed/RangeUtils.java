/*
 * Clamps numbers: coerceAtMost caps an int, so (12, 10) gives 10, and coerceIn bounds a long to
 * the range from minimum to maximum.
 */
package unnamed;

public final class RangeUtils {
    private RangeUtils() {
    }

    public static int coerceAtMost(int value, int maximum) {
        return value > maximum ? maximum : value;
    }

    public static long coerceIn(long value, long minimum, long maximum) {
        return value < minimum ? minimum : value > maximum ? maximum : value;
    }
}
