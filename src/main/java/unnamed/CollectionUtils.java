package unnamed;

import java.util.Arrays;
import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** A fixed-size list view of the array, in its order. */
    public static List listOf(Object[] elements) {
        return Arrays.asList(elements);
    }
}
