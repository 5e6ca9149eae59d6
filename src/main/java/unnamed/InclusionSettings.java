/*
 * An immutable set of inclusion rules, one for a property's value and one for its content, each
 * with an optional filter class.
 */
package unnamed;

/** Value and content inclusions with their filters. */
public final class InclusionSettings {
    /**
     * Both rules are USE_DEFAULTS with no filters, meaning defer to the defaults; PropertyBase
     * shares this as DEFAULT_SETTINGS.
     */
    public static final InclusionSettings EMPTY =
            new InclusionSettings(Inclusion.USE_DEFAULTS, Inclusion.USE_DEFAULTS, null, null);

    public final Inclusion value;
    public final Inclusion content;
    public final Class valueFilter;
    public final Class contentFilter;

    public InclusionSettings(Inclusion value, Inclusion content, Class valueFilter, Class contentFilter) {
        this.value = value;
        this.content = content;
        this.valueFilter = valueFilter;
        this.contentFilter = contentFilter;
    }
}
