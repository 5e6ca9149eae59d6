/*
 * Holds a shared empty iterator and a check for record classes. Class.isRecord is available from
 * Java 16.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

public final class ClassUtils {
    public static final Iterator EMPTY_ITERATOR = Collections.emptyIterator();

    private ClassUtils() {
    }

    /** True for a record class. */
    public static boolean isTrivialType(Class<?> cls) {
        return cls.isRecord();
    }
}
