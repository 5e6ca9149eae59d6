/*
 * A setter accessor; it only passes its resolved type to TypeInfo.
 */
package unnamed;

/** A setter accessor. */
public final class AnnotatedSetter extends TypeInfo {
    public AnnotatedSetter(JavaType type) {
        super(type);
    }
}
