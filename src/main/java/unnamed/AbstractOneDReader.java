/*
 * Base for one-dimensional barcode readers. doDecode samples rows of the binarized image outward
 * from the middle and hands each row to the subclass's decodeRow. If that fails, it reverses the
 * row and tries again to catch codes that are upside down. The static helpers let subclasses
 * record run lengths of alternating bars and score those runs against expected width patterns. The
 * run lengths are filled in place into caller-owned counter arrays.
 */
package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultMetadataType;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Map;

public abstract class AbstractOneDReader implements BarcodeReader {
    // Average deviation of the measured runs from the expected pattern,
    // or infinity when a single run deviates more than allowed.
    public static float patternVariance(int[] counters, int[] pattern, float maxIndividualVariance) {
        int length = counters.length;
        int total = 0;
        int patternLength = 0;
        for (int i = 0; i < length; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        // Fewer pixels than pattern modules would mean less than one pixel per module, so the
        // match is rejected.
        if (total < patternLength) {
            return Float.POSITIVE_INFINITY;
        }
        // For example, counters {3,2,4} and pattern {1,1,2} give total 9 and unit 2.25. The scaled
        // widths are 2.25, 2.25 and 4.5, with deviations 0.75, 0.25 and 0.5. The result is 1.5/9 ≈
        // 0.167, unless maxVariance is below 0.75.
        float unitBarWidth = (float) total / patternLength;
        float maxVariance = maxIndividualVariance * unitBarWidth;
        float totalVariance = 0.0f;
        for (int i = 0; i < length; i++) {
            int counter = counters[i];
            float scaledPattern = pattern[i] * unitBarWidth;
            float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
            if (variance > maxVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }

    /**
     * Counts consecutive same-colour pixels from start into counters, one slot per run, starting
     * with the colour at start. The counters are cleared first, so any earlier contents are lost.
     */
    public static void recordPattern(int start, BitRow bitArray, int[] counters) throws NotFoundException {
        int length = counters.length;
        Arrays.fill(counters, 0, length, 0);
        int size = bitArray.size;
        if (start >= size) {
            throw NotFoundException.getNotFoundInstance();
        }
        boolean isWhite = !bitArray.get(start);
        int position = 0;
        for (; start < size; start++) {
            // This is true while the pixel has the current run's colour. Otherwise a new run
            // begins in the next slot with the colour flipped.
            if (bitArray.get(start) ^ isWhite) {
                counters[position] = counters[position] + 1;
            } else {
                position++;
                if (position == length) {
                    break;
                }
                counters[position] = 1;
                isWhite = !isWhite;
            }
        }
        // Success means every slot was filled, or the last slot was still open when the row ended.
        // Anything shorter throws NotFoundException.
        if (position == length || (position == length - 1 && start == size)) {
            return;
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Walks left from start until counters.length+1 colour changes are seen. It then records
     * forward from just after the last change, so the runs end at the original start. It throws if
     * position 0 is reached first.
     */
    public static void recordPatternInReverse(int start, BitRow bitArray, int[] counters) throws NotFoundException {
        int length = counters.length;
        boolean last = bitArray.get(start);
        while (start > 0 && length >= 0) {
            start--;
            if (bitArray.get(start) ^ last) {
                length--;
                last = !last;
            }
        }
        if (length >= 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        recordPattern(start + 1, bitArray, counters);
    }

    @Override
    public BarcodeResult decode(ObjectHolder2 request, Hashtable hints) throws FormatException, NotFoundException {
        try {
            return doDecode(request, hints);
        } catch (NotFoundException e) {
            if (hints != null) {
                hints.containsKey(DecodeHintType.TRY_HARDER);
            }
            throw e;
        }
    }

    public final BarcodeResult doDecode(ObjectHolder2 image, Hashtable hints) throws NotFoundException {
        Map map = hints;
        BinaryBitmapSource binaryBitmapSource = (BinaryBitmapSource) ((BitmapBinarizer) image.binarizer).source;
        int width = binaryBitmapSource.width;
        BitRow bitArray = new BitRow(width);
        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
        int shift = tryHarder ? 8 : 5;
        int height = binaryBitmapSource.height;
        // For example, with height 480: normal mode steps 480>>5 = 15 rows across at most 15
        // lines, while TRY_HARDER steps 480>>8 = 1 row across up to all 480.
        int rowStep = Math.max(1, height >> shift);
        int maxLines = tryHarder ? height : 15;
        int middle = height / 2;
        // Scan rows alternately above and below the middle row
        for (int line = 0; line < maxLines; line++) {
            int offset = (line + 1) / 2;
            if ((line & 1) != 0) {
                offset = -offset;
            }
            int rowNumber = offset * rowStep + middle;
            // The whole scan stops at the first row outside the image, even if lines remain.
            if (rowNumber < 0 || rowNumber >= height) {
                break;
            }
            try {
                // The same BitRow is reused for each row, and a row that cannot be produced is
                // skipped.
                bitArray = image.getBlackRow(bitArray, rowNumber);
            } catch (NotFoundException e) {
                continue;
            }
            for (int attempt = 0; attempt < 2; attempt++) {
                if (attempt == 1) {
                    // The reversal happens in place, so the second attempt sees the row mirrored.
                    bitArray.reverse();
                    // The copy drops the result-point callback hint for the reversed pass, and the
                    // caller's map is left unchanged.
                    if (map != null && map.containsKey(DecodeHintType.NEED_RESULT_POINT_CALLBACK)) {
                        EnumMap enumMap = new EnumMap(DecodeHintType.class);
                        enumMap.putAll(map);
                        enumMap.remove(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
                        map = enumMap;
                    }
                }
                try {
                    BarcodeResult decodeRow = decodeRow(rowNumber, bitArray, map);
                    if (attempt == 1) {
                        decodeRow.putMetadata(ResultMetadataType.ORIENTATION, 180);
                        Point2D[] resultPoints = decodeRow.resultPoints;
                        if (resultPoints != null) {
                            // Mirrors x back into image coordinates. For example, with width 100,
                            // x = 10 becomes 89.
                            resultPoints[0] = new Point2D((width - resultPoints[0].x) - 1.0f, resultPoints[0].y);
                            resultPoints[1] = new Point2D((width - resultPoints[1].x) - 1.0f, resultPoints[1].y);
                        }
                    }
                    return decodeRow;
                } catch (ReaderException e) {
                    // try the reversed row next
                }
            }
        }
        // Reached only after every sampled row failed in both directions.
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Subclasses decode a single row. Throwing any ReaderException makes doDecode move on to the
     * reversed row or the next row.
     */
    public abstract BarcodeResult decodeRow(int rowNumber, BitRow bitArray, Map hints) throws ChecksumException, FormatException, NotFoundException;

    @Override
    public void reset() {
    }
}
