/*
 * Configuration a ChartRenderer is built with.
 */
package unnamed;

public class ChartConfig {
}
