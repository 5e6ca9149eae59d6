/*
 * An annotated member whose raw class and full type both come from the JavaType given at
 * construction.
 */
package unnamed;

/** A member of a given type. */
public abstract class TypeInfo extends Annotated {
    public final JavaType type;

    public TypeInfo(JavaType type) {
        this.type = type;
    }

    @Override
    public Class getRawType() {
        return type.rawClass;
    }

    @Override
    public JavaType getType() {
        return type;
    }
}
