/*
 * Placeholder for a type that refers to itself. While _referencedType is null, it answers with the
 * unknown type, empty bindings, an empty description or "?". Once the field is set, superclass,
 * bindings and both descriptions come from the referenced type. Every with… method returns this
 * same instance, createSpecialization returns null, and isContainerType is always false.
 */
package unnamed;

public final class RecursiveType extends TypeBase
{
    /**
     * The constructor doesn't set this field, so each delegating method checks it for null first.
     */
    public JavaType _referencedType;

    public RecursiveType(Class<?> rawType, TypeBindings bindings,
            JavaType superClass, JavaType[] superInts, int hash,
            Object valueHandler, Object typeHandler, boolean asStatic) {
        super(rawType, bindings, superClass, superInts, hash, valueHandler, typeHandler, asStatic);
    }

    @Override
    public JavaType getSuperClass() {
        if (_referencedType != null) {
            return _referencedType.getSuperClass();
        }
        return UNKNOWN_TYPE;
    }
    @Override public TypeBindings getBindings() {
        if (_referencedType != null) {
            return _referencedType.getBindings();
        }
        return EMPTY_BINDINGS;
    }

    @Override public boolean isContainerType() { return false; }

    @Override
    public StringBuilder appendDescription(StringBuilder sb) {
        if (_referencedType != null) {
            return _referencedType.appendDescription(sb);
        }
        // The full description of an unresolved placeholder appends nothing, while the erased
        // description below appends "?".
        return sb;
    }

    @Override
    public StringBuilder appendErasedDescription(StringBuilder sb) {
        if (_referencedType != null) {
            return _referencedType.appendErasedDescription(sb);
        }
        return sb.append("?");
    }

    @Override
    public JavaType withContentType(JavaType contentType) {
        return this;
    }

    @Override
    public JavaType withValueHandler(Object h) {
        return this;
    }

    @Override
    public JavaType withTypeHandler(TypeModifier h) {
        return this;
    }

    @Override
    public JavaType withStaticTyping() {
        return this;
    }

    @Override
    public JavaType withContentValueHandler(Object h) {
        return this;
    }

    @Override
    public JavaType withContentTypeHandler(Object h) {
        return this;
    }

    @Override
    public JavaType createSpecialization(Class<?> newRawType,
            TypeBindings newBindings, JavaType newSuper, JavaType[] newInts) {
        return null;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(40);
        sb.append("[recursive type; ");
        // The result is "[recursive type; UNRESOLVED]" until resolved; afterwards, for example,
        // "[recursive type; java.lang.Object]".
        if (_referencedType == null) {
            sb.append("UNRESOLVED");
        } else {
            sb.append(_referencedType.rawClass.getName());
        }
        sb.append(']');
        return sb.toString();
    }
}
