package unnamed;

/**
 * A package name and class name that together name an activity.
 */
public final class ComponentEntry {
    public final Object packageName;
    public final Object className;

    public ComponentEntry(Object packageName, Object className) {
        this.packageName = packageName;
        this.className = className;
    }
}
