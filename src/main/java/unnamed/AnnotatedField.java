/*
 * A field accessor; it holds only its resolved type, kept by the TypeInfo base.
 */
package unnamed;

/** A field accessor. */
public final class AnnotatedField extends TypeInfo {
    public AnnotatedField(JavaType type) {
        super(type);
    }
}
