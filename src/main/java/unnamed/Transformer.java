/*
 * Single-method interface that maps one Node to another.
 */
package unnamed;

public interface Transformer
{
    Node transform(Node n);
}
