package unnamed;

/** When a property is included. */
public enum Inclusion {
    ALWAYS, NON_NULL, NON_ABSENT, NON_EMPTY, NON_DEFAULT, CUSTOM, USE_DEFAULTS
}
