package unnamed;

/**
 * Something with a lifecycle that observers are told about.
 */
public interface LifecycleHost {
}
