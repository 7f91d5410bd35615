/*
 * Names the decode stages, listed from INITIALIZE through the caches and SOURCE to FINISHED.
 */
package unnamed;

public enum DecodeStage {
    INITIALIZE,
    RESOURCE_CACHE,
    DATA_CACHE,
    SOURCE,
    ENCODE,
    FINISHED
}
