/*
 * An abstract resolved type, keyed by its raw class. Subclasses supply its supertype, bindings and
 * text descriptions. They also supply the with-methods, which return variants carrying a content
 * type, handlers or static typing. createSpecialization derives a type for another raw class with
 * new bindings, supertype and interfaces.
 */
package unnamed;

/** A resolved type of rawClass. */
public abstract class JavaType {
    public final Class<?> rawClass;

    protected JavaType(Class<?> rawClass) {
        this.rawClass = rawClass;
    }

    public abstract JavaType getSuperClass();
    public abstract TypeBindings getBindings();
    public abstract boolean isContainerType();
    public abstract StringBuilder appendDescription(StringBuilder sb);
    public abstract StringBuilder appendErasedDescription(StringBuilder sb);
    public abstract JavaType withContentType(JavaType contentType);
    public abstract JavaType withValueHandler(Object h);
    public abstract JavaType withTypeHandler(TypeModifier h);
    public abstract JavaType withStaticTyping();
    public abstract JavaType withContentValueHandler(Object h);
    public abstract JavaType withContentTypeHandler(Object h);
    public abstract JavaType createSpecialization(Class<?> newRawType, TypeBindings newBindings,
            JavaType newSuper, JavaType[] newInts);
}
