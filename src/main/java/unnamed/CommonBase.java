/*
 * Empty abstract class that only inherits MapUtils and adds no members.
 */
package unnamed;

public abstract class CommonBase extends MapUtils
{
}
