package unnamed;

/**
 * A package name and class name that together name an activity.
 */
public final class ComponentEntry {
    public final String packageName;
    public final String className;

    public ComponentEntry(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }
}
