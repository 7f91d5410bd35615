/*
 * The value a ValueHolder exposes through getValue.
 */
package unnamed;

public class HeldValue {
}
