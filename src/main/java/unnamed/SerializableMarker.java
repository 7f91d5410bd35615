/*
 * A marker interface that adds nothing to Marker; implementing it only tags a type.
 */
package unnamed;

public interface SerializableMarker extends Marker {
}
