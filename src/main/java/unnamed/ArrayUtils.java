/*
 * Static helpers over Object arrays: a membership test, a ranged copy, and collecting the non-null
 * elements into a new list. The methods share no state and don't depend on each other.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ArrayUtils extends ArrayBase {
    public static boolean containsElement(Object[] array, Object element) {
        // A null element can't call equals, so it is matched by reference against null slots.
        // Otherwise element.equals runs on each slot in order. The first match returns true, and
        // an empty array returns false.
        if (element == null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == null) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < array.length; i++) {
                if (element.equals(array[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    // Copies src[start, end) into dst beginning at index from.
    public static final void copyRange(Object[] src, Object[] dst, int from, int start, int end) {
        // The length is end - start. With start 2 and end 5, three elements land at dst[from]
        // through dst[from + 2].
        System.arraycopy(src, start, dst, from, end - start);
    }

    public static ArrayList<Object> listOfNotNull(Object[] array) {
        ArrayList<Object> result = new ArrayList<>();
        for (Object e : array) {
            if (e != null) { result.add(e); }
        }
        return result;
    }
}
