/*
 * Glide image header parser that reads only the orientation, using AndroidX ExifInterface, and
 * reports UNKNOWN for every image type.
 */
package unnamed;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ExifImageHeaderParser implements tk0 {
    @Override
    public final int getOrientation(InputStream is, gz0 byteArrayPool) throws IOException {
        ExifInterface interfaceVar = new ExifInterface(is);
        // A missing tag yields 1, the normal orientation; a stored 0 is returned as -1. An
        // IOException from reading propagates to the caller.
        int interVr = interfaceVar.getAttributeInt("Orientation", 1);
        return interVr == 0 ? -1 : interVr;
    }

    @Override
    public final ImageHeaderParser$ImageType getType(InputStream inputStream) {
        return ImageHeaderParser$ImageType.UNKNOWN;
    }

    @Override
    public final ImageHeaderParser$ImageType getType(ByteBuffer byteBuffer) {
        return ImageHeaderParser$ImageType.UNKNOWN;
    }
}
