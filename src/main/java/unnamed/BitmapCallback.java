/*
 * Callback pair for bitmap loading: a notice when loading starts, then the loaded bitmap together
 * with its target.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
   void onLoadStarted();
   void onBitmapLoaded(ImageTarget targetView, Bitmap loadedBitmap);
}
