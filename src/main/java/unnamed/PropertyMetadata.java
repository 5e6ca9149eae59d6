package unnamed;

/** Metadata of a property; only the default exists. */
public final class PropertyMetadata {
    public static final PropertyMetadata DEFAULT = new PropertyMetadata();

    private PropertyMetadata() {
    }
}
