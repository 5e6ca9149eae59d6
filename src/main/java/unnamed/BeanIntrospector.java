package unnamed;

public final class BeanIntrospector {
    private BeanIntrospector() {
    }

    /** Builds the description of type; the contexts are the caller's. */
    public static BeanDescription introspect(ConfigContext context, Class type, ConfigContext resolver) {
        return new BeanDescription(type);
    }
}
