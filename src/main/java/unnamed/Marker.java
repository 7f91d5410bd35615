/*
 * Marker interface (SerializableMarker, ObjectHolder).
 */
package unnamed;

public interface Marker {
}
