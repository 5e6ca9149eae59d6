package unnamed;

/**
 * A task of two arguments that returns a result.
 */
public interface BiCallback {
    Object invoke(Object first, Object second);
}
