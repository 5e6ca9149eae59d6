package unnamed;

/**
 * A task without arguments that returns a result.
 */
public interface Callback {
    Object call();
}
