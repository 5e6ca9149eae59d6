package unnamed;

/**
 * Base of the array helpers; declares nothing of its own.
 */
public abstract class ArrayBase {
}
