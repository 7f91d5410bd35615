/*
 * Marker that implements ReadOnlyMarker and has no members or behaviour of its own.
 */
package unnamed;

public final class NoOpMarker implements kotlin.jvm.internal.markers.KMappedMarker {
}
