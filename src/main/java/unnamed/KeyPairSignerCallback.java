/*
 * Acts as a one-argument callback with two modes, fixed by the constructor used. In mode 0 it
 * receives a KeyPair, passes the encoded public key to the consumer, and returns a SHA256withECDSA
 * signature over the stored bytes made with the private key; the DpopKeyManager argument is not
 * kept. In mode 1 it receives a MiTgcBean, syncs cookies for the stored URL into the stored
 * WebView, and returns Unit. Any exception, checked or not, leaves invoke unchanged.
 */
package unnamed;

import android.webkit.WebView;

import com.bytedance.topgo.base.dpop.DpopKeyBackend;
import com.bytedance.topgo.xiaomi.MiWebViewActivity;
import com.bytedance.topgo.xiaomi.bean.MiTgcBean;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Signature;

import okhttp3.HttpUrl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class KeyPairSignerCallback implements Function1 {
    /**
     * 0 means signing and 1 means cookie sync; the mode decides how receiver, payload and extra
     * are cast in invoke.
     */
    public final int mode;
    public final Object receiver;
    public final Object payload;
    public final Object extra;

    public KeyPairSignerCallback(PublicKeyConsumer publicKeyConsumer, DpopKeyManager manager, byte[] data, DpopKeyRecord record) {
        this.mode = 0;
        this.receiver = publicKeyConsumer;
        this.payload = data;
        this.extra = record;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.mode) {
                case 0: {
                    KeyPair pair = (KeyPair) obj;
                    Intrinsics.checkNotNullParameter(pair, "pair");
                    byte[] encoded = pair.getPublic().getEncoded();
                    Intrinsics.checkNotNullExpressionValue(encoded, "getEncoded(...)");
                    ((PublicKeyConsumer) this.receiver).invoke(encoded);
                    PrivateKey privateKey = pair.getPrivate();
                    Intrinsics.checkNotNullExpressionValue(privateKey, "getPrivate(...)");
                    byte[] data = (byte[]) this.payload;
                    Signature signer = Signature.getInstance("SHA256withECDSA");
                    signer.initSign(privateKey);
                    signer.update(data);
                    byte[] result = signer.sign();
                    Intrinsics.checkNotNullExpressionValue(result, "run(...)");
                    // Software-backed keys are checked by verifying the fresh signature.
                    if (((DpopKeyRecord) this.extra).backend == DpopKeyBackend.APP_SOFTWARE) {
                        Signature verifier = Signature.getInstance("SHA256withECDSA");
                        verifier.initVerify(pair.getPublic());
                        verifier.update(data);
                        // A mismatch raises GeneralSecurityException, which leaves invoke as a
                        // checked exception through sneakyThrow. Keys from other backends skip
                        // this check.
                        if (!verifier.verify(result)) {
                            throw new GeneralSecurityException("Key pair self-test failed");
                        }
                    }
                    return result;
                }
                default: {
                    MiTgcBean returnedTgcBean = (MiTgcBean) obj;
                    HttpUrl url = (HttpUrl) this.payload;
                    MiWebViewActivity.Companion.syncCookies((MiWebViewActivity) this.receiver, url, (WebView) this.extra, returnedTgcBean);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Catching Throwable passes security exceptions and runtime failures through the same
            // way.
            throw sneakyThrow(thrown);
        }
    }

    public KeyPairSignerCallback(MiWebViewActivity miWebViewActivity, HttpUrl httpUrl, WebView webView) {
        this.mode = 1;
        this.receiver = miWebViewActivity;
        this.payload = httpUrl;
        this.extra = webView;
    }

    // Rethrows checked exceptions unchanged through invoke, which declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
