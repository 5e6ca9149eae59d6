/*
 * Pairs a class with an optional name, and equality and hash use only the class, so refs to one
 * type with different names act as the same key.
 */
package unnamed;

/** A type with an optional name; equal by type alone. */
public final class PropertyRef {
    public final Class type;
    public final String name;

    public PropertyRef(Class type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Null and the empty string both count as no name, while a name made only of spaces still
     * counts as one.
     */
    public boolean hasName() {
        return name != null && !name.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PropertyRef && ((PropertyRef) o).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
