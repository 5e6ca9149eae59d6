/*
 * Concrete JavaType for a non-container class that keeps only its raw class, its bindings and its
 * superclass. The constructor takes interfaces, a hash, handlers and a static flag but stores none
 * of them. For that reason every with* method returns the same instance, and createSpecialization
 * builds a new TypeBase that carries only the new class, bindings and superclass.
 */
package unnamed;

/** A plain type: a class with its bindings and superclass; the with* variants return it as is. */
public class TypeBase extends JavaType {
    public static final TypeBindings EMPTY_BINDINGS = new TypeBindings();
    /**
     * A shared type for Object with empty bindings and no superclass; TypeFactory.unknownType
     * returns it.
     */
    public static final JavaType UNKNOWN_TYPE =
            new TypeBase(Object.class, EMPTY_BINDINGS, null, null, 0, null, null, false);

    public final TypeBindings bindings;
    public final JavaType superClass;

    public TypeBase(Class<?> rawType, TypeBindings bindings, JavaType superClass, JavaType[] superInts,
            int hash, Object valueHandler, Object typeHandler, boolean asStatic) {
        super(rawType);
        this.bindings = bindings;
        this.superClass = superClass;
    }

    @Override public JavaType getSuperClass() { return superClass; }
    @Override public TypeBindings getBindings() { return bindings; }
    @Override public boolean isContainerType() { return false; }
    /**
     * The description is the JVM class name, for example java.util.List for List.class or
     * Outer$Inner for a nested class, and the erased description is identical.
     */
    @Override public StringBuilder appendDescription(StringBuilder sb) { return sb.append(rawClass.getName()); }
    @Override public StringBuilder appendErasedDescription(StringBuilder sb) { return appendDescription(sb); }
    @Override public JavaType withContentType(JavaType contentType) { return this; }
    @Override public JavaType withValueHandler(Object h) { return this; }
    @Override public JavaType withTypeHandler(TypeModifier h) { return this; }
    @Override public JavaType withStaticTyping() { return this; }
    @Override public JavaType withContentValueHandler(Object h) { return this; }
    @Override public JavaType withContentTypeHandler(Object h) { return this; }

    @Override
    public JavaType createSpecialization(Class<?> newRawType, TypeBindings newBindings,
            JavaType newSuper, JavaType[] newInts) {
        return new TypeBase(newRawType, newBindings, newSuper, newInts, 0, null, null, false);
    }
}
