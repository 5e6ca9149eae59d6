package unnamed;

/** A value held by a HashEntry, compared by identity. */
public final class Value {
}
