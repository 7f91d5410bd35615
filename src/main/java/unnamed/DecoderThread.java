/*
 * Runs a barcode decoder on its own Looper thread. The constructor sets the ZXing hints, run
 * creates the decoder on this thread and then loops, and getDecoder blocks callers until that
 * creation is done. start() must be called before getDecoder, or the wait never ends.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public final class DecoderThread extends Thread {
    public final Hashtable hints;
    public final CountDownLatch readyLatch;
    public final Handler resultHandler;

    public QrCodeDecoder decoder;

    public DecoderThread(Handler handler, ResultPointListener resultPointListener) {
        this.resultHandler = handler;
        this.readyLatch = new CountDownLatch(1);
        // The hints allow 1D, QR and Data Matrix formats and register the listener that is called
        // with result points.
        Hashtable hashtable = new Hashtable(3);
        this.hints = hashtable;
        Vector vector = new Vector();
        vector.addAll(BarcodeFormats.ONE_D_FORMATS);
        vector.addAll(BarcodeFormats.QR_CODE_FORMATS);
        vector.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
        hashtable.put(DecodeHintType.POSSIBLE_FORMATS, vector);
        hashtable.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointListener);
    }

    public final QrCodeDecoder getDecoder() {
        try {
            // An interrupt ends the wait early and is swallowed, so the returned decoder can still
            // be null.
            this.readyLatch.await();
        } catch (InterruptedException unused) {
        }
        return this.decoder;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        Looper.prepare();
        this.decoder = new QrCodeDecoder(this.resultHandler, this.hints);
        this.readyLatch.countDown();
        Looper.loop();
    }
}
