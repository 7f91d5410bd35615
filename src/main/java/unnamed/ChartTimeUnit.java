/*
 * Time units a chart can use: days or years.
 */
package unnamed;

public enum ChartTimeUnit {
    DAY,
    YEAR
}
