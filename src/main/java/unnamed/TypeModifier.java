package unnamed;

/** Handles a type's values. */
public interface TypeModifier {
}
