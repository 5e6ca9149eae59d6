package unnamed;

/** A node that a Transformer replaces. */
public class Node {
}
