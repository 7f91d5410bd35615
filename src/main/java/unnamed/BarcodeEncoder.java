/*
 * Contract that renders a string as an ec for a ZXing format and size.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public interface BarcodeEncoder {
    ec encode(String str, BarcodeFormat barcodeFormat, int width, int height) throws WriterException;
}
