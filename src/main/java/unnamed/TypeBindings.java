package unnamed;

/** The type parameters bound for a type; none are kept. */
public final class TypeBindings {
}
