/*
 * Wraps one simple name so that two instances holding the same text are equal and hash alike,
 * which lets them serve as map or set keys.
 */
package unnamed;

/** A property name; equal by simpleName. */
public final class PropertyName {
    public final String simpleName;

    public PropertyName(String simpleName) {
        this.simpleName = simpleName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PropertyName && simpleName.equals(((PropertyName) o).simpleName);
    }

    @Override
    public int hashCode() {
        return simpleName.hashCode();
    }
}
