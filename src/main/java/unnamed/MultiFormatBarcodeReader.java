/*
 * Decodes one barcode row with one-dimensional readers, in one of two modes fixed at construction.
 * In mode 0 it builds a reader list from the POSSIBLE_FORMATS hint, with a nested mode-1 instance
 * covering the whole UPC/EAN family; b then returns the first result that does not throw. In mode
 * 1 it holds only UPC/EAN readers and finds the start guard once per row, sharing it among them.
 * Both modes throw NotFoundException when no reader succeeds, and reset is forwarded only in mode
 * 0.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public final class MultiFormatBarcodeReader extends q91 {

    /**
     * Typed empty arrays are passed to toArray so the list comes back as an array of the right
     * element type.
     */
    public static final zu1[] EMPTY_UPC_READERS = new zu1[0];
    public static final q91[] EMPTY_READERS = new q91[0];
    public final int mode;
    public final q91[] readers;

    public MultiFormatBarcodeReader(Hashtable hints, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1: {
                // UPC/EAN readers only.
                Collection formats;
                if (hints == null) {
                    formats = null;
                } else {
                    formats = (Collection) hints.get(DecodeHintType.POSSIBLE_FORMATS);
                }
                ArrayList readerList = new ArrayList();
                if (formats != null) {
                    // Since b reports EAN-13 results with a leading 0 as UPC-A, o10(0) also covers
                    // UPC-A. o10(3) is added only when UPC-A is asked for without EAN-13.
                    if (formats.contains(BarcodeFormat.EAN_13)) {
                        readerList.add(new o10(0));
                    } else if (formats.contains(BarcodeFormat.UPC_A)) {
                        readerList.add(new o10(3));
                    }
                    if (formats.contains(BarcodeFormat.EAN_8)) {
                        readerList.add(new o10(2));
                    }
                    if (formats.contains(BarcodeFormat.UPC_E)) {
                        readerList.add(new o10(1));
                    }
                }
                // With no hint, or no UPC/EAN format in it, the default set is EAN-13, EAN-8 and
                // UPC-E. UPC-A is still reached through the EAN-13 conversion in b.
                if (readerList.isEmpty()) {
                    readerList.add(new o10(0));
                    readerList.add(new o10(2));
                    readerList.add(new o10(1));
                }
                this.readers = (zu1[]) readerList.toArray(EMPTY_UPC_READERS);
                return;
            }
            default: {
                Collection formats;
                if (hints == null) {
                    formats = null;
                } else {
                    formats = (Collection) hints.get(DecodeHintType.POSSIBLE_FORMATS);
                }
                // Only the presence of the check-digit hint matters, not its value, and it reaches
                // only the CODE_39 reader.
                boolean useCode39CheckDigit = hints != null && hints.get(DecodeHintType.ASSUME_CODE_39_CHECK_DIGIT) != null;
                ArrayList readerList = new ArrayList();
                if (formats != null) {
                    // Any one of the four UPC/EAN formats adds a single nested mode-1 reader,
                    // which picks its own sub-readers from the same hints.
                    if (formats.contains(BarcodeFormat.EAN_13) || formats.contains(BarcodeFormat.UPC_A) || formats.contains(BarcodeFormat.EAN_8) || formats.contains(BarcodeFormat.UPC_E)) {
                        readerList.add(new MultiFormatBarcodeReader(hints, 1));
                    }
                    if (formats.contains(BarcodeFormat.CODE_39)) {
                        readerList.add(new cm(useCode39CheckDigit));
                    }
                    if (formats.contains(BarcodeFormat.CODE_93)) {
                        readerList.add(new dm());
                    }
                    if (formats.contains(BarcodeFormat.CODE_128)) {
                        readerList.add(new am());
                    }
                    if (formats.contains(BarcodeFormat.ITF)) {
                        readerList.add(new hk0());
                    }
                    if (formats.contains(BarcodeFormat.CODABAR)) {
                        readerList.add(new yl());
                    }
                    if (formats.contains(BarcodeFormat.RSS_14)) {
                        readerList.add(new re1());
                    }
                    if (formats.contains(BarcodeFormat.RSS_EXPANDED)) {
                        readerList.add(new se1());
                    }
                }
                // When there is no hint, or none of the listed formats is supported, every reader
                // is added in a fixed order. In that case the CODE_39 reader ignores the
                // check-digit hint.
                if (readerList.isEmpty()) {
                    readerList.add(new MultiFormatBarcodeReader(hints, 1));
                    readerList.add(new cm(false));
                    readerList.add(new yl());
                    readerList.add(new dm());
                    readerList.add(new am());
                    readerList.add(new hk0());
                    readerList.add(new re1());
                    readerList.add(new se1());
                }
                this.readers = (q91[]) readerList.toArray(EMPTY_READERS);
                return;
            }
        }
    }

    @Override
    public final ci1 b(int i, dc row, Map map) throws NotFoundException {
        switch (this.mode) {
            case 0: {
                q91[] readerArray = this.readers;
                int length = readerArray.length;
                int index = 0;
                // Readers are tried in list order, and a ReaderException just moves on to the next
                // one. The first success wins, so earlier readers take precedence when two could
                // decode the row.
                while (index < length) {
                    q91 reader = readerArray[index];
                    try {
                        return reader.b(i, row, map);
                    } catch (ReaderException e) {
                        index++;
                    }
                }
                throw NotFoundException.getNotFoundInstance();
            }
            default: {
                // The start guard is found once, and the same range is handed to every sub-reader,
                // so each one need not search the row again.
                int[] startGuardRange = zu1.n(row);
                for (zu1 upcEanReader : (zu1[]) this.readers) {
                    ci1 result;
                    try {
                        result = upcEanReader.l(i, row, startGuardRange, map);
                        // An EAN-13 code starting with 0 is reported as UPC-A when UPC-A is allowed.
                        if (result.d == BarcodeFormat.EAN_13 && result.a.charAt(0) == '0') {
                            Collection formats;
                            if (map == null) {
                                formats = null;
                            } else {
                                formats = (Collection) map.get(DecodeHintType.POSSIBLE_FORMATS);
                            }
                            // With no format hint the conversion always happens; with a hint it
                            // happens only if UPC-A is listed.
                            if (formats == null || formats.contains(BarcodeFormat.UPC_A)) {
                                // For example, EAN-13 text "0123456789012" becomes UPC-A
                                // "123456789012", which keeps b and c from the original and adds
                                // its e entries.
                                ci1 upcResult = new ci1(result.a.substring(1), result.b, result.c, BarcodeFormat.UPC_A);
                                upcResult.a(result.e);
                                result = upcResult;
                            }
                        }
                        return result;
                    } catch (ReaderException e) {
                        // Try the next reader.
                    }
                }
                throw NotFoundException.getNotFoundInstance();
            }
        }
    }

    @Override
    public final void reset() {
        switch (this.mode) {
            case 0: {
                q91[] readerArray = this.readers;
                // Each nested reader is reset in turn, including the nested mode-1 instance, whose
                // own reset does nothing.
                for (q91 reader : readerArray) {
                    reader.reset();
                }
                return;
            }
            default:
                // The UPC/EAN readers hold no state between rows.
                return;
        }
    }
}
