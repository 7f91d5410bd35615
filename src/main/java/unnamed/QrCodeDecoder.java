/*
 * The scanner's decoding, as two handlers of one kind (R8 merged):
 * - on the main thread, new QrCodeDecoder(entry) starts the DecoderThread (decodeThread) and takes its
 *   answers: decode_succeeded (obj: the zxing Result) goes to the entry, decode_failed asks the camera
 *   for the next frame;
 * - on the DecoderThread, new QrCodeDecoder(resultHandler, hints) reads codes: decode (arg1 width,
 *   arg2 height, obj the preview frame) decodes the viewfinder part of the frame and answers the
 *   result handler; quit ends the thread's loop.
 * decodePicture reads a code from a whole picture (a picked image).
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.volcengine.corplink.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class QrCodeDecoder extends CallbackHandler {
    private static final String TAG = "QrCodeDecoder";

    public final ZxingEntry entry;
    public final Thread decodeThread;
    private final Handler resultHandler;
    private final MultiFormatReader reader;

    public QrCodeDecoder(ZxingEntry entry) {
        super(Looper.getMainLooper());
        this.entry = entry;
        this.resultHandler = null;
        this.reader = null;
        DecoderThread thread = new DecoderThread(this, new ResultPointListener(entry.viewfinderView));
        thread.start();
        this.decodeThread = thread;
    }

    public QrCodeDecoder(Handler resultHandler, Hashtable hints) {
        super(Looper.myLooper());
        this.entry = null;
        this.decodeThread = null;
        this.resultHandler = resultHandler;
        this.reader = new MultiFormatReader();
        this.reader.setHints(hints);
    }

    /** The handler on the decode thread that frames go to. */
    public QrCodeDecoder decoder() {
        return ((DecoderThread) decodeThread).getDecoder();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == R.id.decode) {
            decode((byte[]) msg.obj, msg.arg1, msg.arg2);
        } else if (msg.what == R.id.quit) {
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        } else if (msg.what == R.id.decode_succeeded) {
            entry.handleDecode((Result) msg.obj);
        } else if (msg.what == R.id.decode_failed) {
            CaptureHandler handler = entry.captureHandler;
            if (handler != null) {
                handler.requestFrame();
            }
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            LuminanceSource source = CameraHolder.instance.buildLuminanceSource(data, width, height);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | RuntimeException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            SdkUtils.logInfo(TAG, "decoded " + result.getBarcodeFormat() + " from a preview frame");
            Message.obtain(resultHandler, R.id.decode_succeeded, result).sendToTarget();
        } else {
            Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
        }
    }

    /** The text of the code in a picture, or null when none can be read. */
    public static String decodePicture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<Object> formats = new ArrayList<>();
        formats.addAll(BarcodeFormats.ONE_D_FORMATS);
        formats.addAll(BarcodeFormats.QR_CODE_FORMATS);
        formats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader pictureReader = new MultiFormatReader();
        for (BinaryBitmap image : new BinaryBitmap[]{new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))}) {
            try {
                return pictureReader.decode(image, hints).getText();
            } catch (ReaderException e) {
                pictureReader.reset();
            }
        }
        return null;
    }
}
