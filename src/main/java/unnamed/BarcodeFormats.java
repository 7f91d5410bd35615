/*
 * The barcode formats the scanner looks for, by family.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public final class BarcodeFormats {
    /**
     * The eleven one-dimensional formats, wrapped read-only so that a caller trying to add or
     * remove one gets UnsupportedOperationException instead of changing the set every scanner user
     * shares.
     */
    public static final Collection<BarcodeFormat> ONE_D_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
    /**
     * Collections.singleton is immutable too, so QR and Data Matrix are each fixed families of
     * exactly one format.
     */
    public static final Collection<BarcodeFormat> QR_CODE_FORMATS = Collections.singleton(BarcodeFormat.QR_CODE);
    public static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = Collections.singleton(BarcodeFormat.DATA_MATRIX);

    /**
     * Private, so the class is never instantiated and its sets are read through the static fields
     * only.
     */
    private BarcodeFormats() {
    }
}
