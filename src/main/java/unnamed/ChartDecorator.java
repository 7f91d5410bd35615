/*
 * Decorator a ChartRenderer may hold.
 */
package unnamed;

public class ChartDecorator {
}
