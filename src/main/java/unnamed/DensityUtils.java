/*
 * Screen-size helpers: dp to pixels (dpToPx callers point here), decoding a picked image for the
 * QR scanner, and the seconds text of the code-resend countdown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class DensityUtils {
    /** Longest side a picked image is decoded to; QR codes stay readable well below this. */
    private static final int MAX_DECODE_SIDE = 1600;

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    /** The image behind uri, scaled down by powers of two to fit MAX_DECODE_SIDE; null if unreadable. */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("DensityUtils", "failed to decode " + uri, e);
            return null;
        }
    }

    public static String formatSeconds(long seconds) {
        return String.valueOf(seconds);
    }
}
