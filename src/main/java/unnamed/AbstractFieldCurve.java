/*
 * Empty abstract subclass of BaseLayer that adds no members.
 */
package unnamed;

public abstract class AbstractFieldCurve extends BaseLayer {
}
