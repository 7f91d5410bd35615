/*
 * The view a loaded bitmap is meant for (BitmapCallback.onBitmapLoaded).
 */
package unnamed;

public interface ImageTarget {
}
