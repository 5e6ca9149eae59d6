package unnamed;

public final class MathUtils {
    private MathUtils() {
    }

    /** A HashMap capacity that holds n entries without rehashing at the default load factor. */
    public static int mapCapacity(int n) {
        if (n < 0) return n;
        if (n < 3) return n + 1;
        if (n < (1 << 30)) return (int) (n / 0.75F + 1.0F);
        return Integer.MAX_VALUE;
    }
}
