/*
 * Makes the map an APM component keeps its entries in.
 */
package unnamed;

public interface MapFactory {
    Object createMap();
}
