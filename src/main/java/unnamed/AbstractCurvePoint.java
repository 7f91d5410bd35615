/*
 * Marker subtype of y10 that adds no members of its own.
 */
package unnamed;

public abstract class AbstractCurvePoint extends y10 {
}
