/*
 * Declares nothing beyond Node, so it is only an abstract Node subtype.
 */
package unnamed;

public abstract class AbstractNode extends Node {

}
