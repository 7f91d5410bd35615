/*
 * Source a FloatValueBase is built with.
 */
package unnamed;

public interface FloatValueSource {
}
