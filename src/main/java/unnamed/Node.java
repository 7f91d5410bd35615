/*
 * Base type of AbstractNode; declares no members.
 */
package unnamed;

public abstract class Node {
}
