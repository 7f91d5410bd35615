/*
 * Posted on the EventBus when this device's trust changed (trusted, or removed from the trusted
 * devices); MainActivity then fetches the trusted-device config again.
 */
package unnamed;

public final class ByodStateEvent {
}
