package unnamed;

public final class TypeFactory {
    private TypeFactory() {
    }

    /** The type used when nothing is known. */
    public static JavaType unknownType() {
        return TypeBase.UNKNOWN_TYPE;
    }
}
