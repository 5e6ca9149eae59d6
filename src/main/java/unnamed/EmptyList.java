package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * The shared read-only empty list.
 */
public final class EmptyList {
    public static final List INSTANCE = Collections.emptyList();

    private EmptyList() {
    }
}
