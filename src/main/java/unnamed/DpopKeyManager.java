/*
 * Creates, checks, loads and deletes P-256 signing key pairs kept in the Android keystore, and
 * sorts each key by where it is held. generateKeyPair builds a keystore EC key under a label and
 * asks for StrongBox where the platform allows it. runSelfTest then signs and verifies a fixed
 * message with the new pair. detectBackend reads KeyInfo to label a private key as software,
 * hardware or StrongBox, and loadKeyPair uses it to check a stored key against the backend saved
 * in its DpopKeyRecord. deleteKey uses that recorded backend to choose whether to remove the
 * keystore entry, the record (through the dispatcher), or both.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;

import com.bytedance.topgo.base.dpop.DpopKeyBackend;
import com.bytedance.topgo.base.dpop.DpopKeyError;
import com.bytedance.topgo.base.dpop.DpopKeyException;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

public final class DpopKeyManager {
    /**
     * Fixed message that runSelfTest signs and then verifies.
     */
    public static final byte[] selfTestData = "dpop-p256-key-self-test".getBytes(Charsets.UTF_8);

    /**
     * Runs the RecordDeletion tasks that deleteKey creates.
     */
    public final SoftwareKeyStore dispatcher;
    public final Function1 keyStoreHelper;
    /**
     * Supplies the KeyStore for deleteKey and loadKeyPair; its result is cast to KeyStore on every
     * call.
     */
    public final Function0 keyStoreProvider;
    public final boolean strongBoxAvailable;

    public DpopKeyManager(Context context, SoftwareKeyStore dispatcher) {
        KeyPairSelfTest helper = new KeyPairSelfTest(0);
        AndroidKeyStoreProvider provider = new AndroidKeyStoreProvider(4);
        this.dispatcher = dispatcher;
        this.keyStoreHelper = helper;
        this.keyStoreProvider = provider;
        // True only on API 28 or later and only when the device reports the StrongBox keystore
        // feature; the lookup goes through the application context's package manager.
        this.strongBoxAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.strongbox_keystore");
    }

    public static KeyPair generateKeyPair(String label, boolean preferStrongBox) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        // Builds a secp256r1 EC key with SHA-256 digests that needs no user authentication, so
        // signing works without any user check.
        KeyGenParameterSpec.Builder userAuthenticationRequired = new KeyGenParameterSpec.Builder(label, 4).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).setDigests("SHA-256").setUserAuthenticationRequired(false);
        // preferStrongBox is passed on only from API 28; on older releases it has no effect here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            KeyGenCompat.setStrongBoxBacked(userAuthenticationRequired, preferStrongBox);
        }
        KeyPairGenerator instance = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
        instance.initialize(userAuthenticationRequired.build());
        KeyPair generateKeyPair = instance.generateKeyPair();
        return generateKeyPair;
    }

    public static DpopKeyBackend detectBackend(PrivateKey privateKey) throws GeneralSecurityException {
        KeyFactory instance = KeyFactory.getInstance("EC", "AndroidKeyStore");
        KeyInfo keySpec = instance.getKeySpec(privateKey, KeyInfo.class);
        // Before API 31 KeyInfo only offers isInsideSecureHardware, so StrongBox keys cannot be
        // told apart and are reported as KEYSTORE_HARDWARE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (keySpec.isInsideSecureHardware()) {
                return DpopKeyBackend.KEYSTORE_HARDWARE;
            }
            return DpopKeyBackend.KEYSTORE_SOFTWARE;
        }
        // Security levels: -1 unknown secure, 0 software, 1 trusted environment, 2 StrongBox
        int securityLevel = keySpec.getSecurityLevel();
        if (securityLevel == -1 || securityLevel == 1) {
            return DpopKeyBackend.KEYSTORE_HARDWARE;
        }
        if (securityLevel == 0) {
            return DpopKeyBackend.KEYSTORE_SOFTWARE;
        }
        if (securityLevel == 2) {
            return DpopKeyBackend.STRONGBOX;
        }
        // Any other level is rejected; in loadKeyPair this exception goes through the catch and is
        // rethrown unchanged.
        throw new GeneralSecurityException("Unknown key protection");
    }

    public static void runSelfTest(KeyPair keyPair) throws GeneralSecurityException {
        EcKeyUtils companion = EcKeyUtils.INSTANCE;
        byte[] encoded = keyPair.getPublic().getEncoded();
        // The encoded public key is passed to DpopKeyUtils.parsePublicKey, and the parsed result
        // is discarded.
        EcKeyUtils.INSTANCE.parseSpki(encoded);
        PrivateKey privateKey = keyPair.getPrivate();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(privateKey);
        signer.update(selfTestData);
        byte[] signatureBytes = signer.sign();
        // The signature bytes go to EcKeyUtils.derToRawSignature, and its return value is
        // discarded.
        EcKeyUtils.INSTANCE.derToRawSignature(signatureBytes);
        // A separate Signature instance verifies with the public key, so the test passes only if
        // the two halves of the pair belong together.
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(keyPair.getPublic());
        verifier.update(selfTestData);
        if (!verifier.verify(signatureBytes)) {
            throw new GeneralSecurityException("Key pair self-test failed");
        }
    }

    public final void deleteKey(DpopKeyRecord dpopKeyRecord) {
        try {
            DpopKeyBackend dpopKeyBackend = dpopKeyRecord.backend;
            // A null backend maps to -1. Otherwise the ordinal is looked up in
            // DpopKeyBackendSwitchMap, where a backend with no entry reads as 0 and so takes the
            // keystore-only branch.
            int backendCase = dpopKeyBackend == null ? -1 : DpopKeyBackendSwitchMap.$SwitchMap$com$bytedance$topgo$base$dpop$DpopKeyBackend[dpopKeyBackend.ordinal()];
            if (backendCase != -1) {
                if (backendCase != 1) {
                    ((KeyStore) this.keyStoreProvider.invoke()).deleteEntry(dpopKeyRecord.ref.alias);
                    return;
                }
                // Case 1 removes only the record, through the dispatcher, and leaves the keystore
                // entry in place.
                this.dispatcher.withMmkv(new RecordDeletion(dpopKeyRecord));
                return;
            }
            // No backend recorded: clear both places
            ((KeyStore) this.keyStoreProvider.invoke()).deleteEntry(dpopKeyRecord.ref.alias);
            this.dispatcher.withMmkv(new RecordDeletion(dpopKeyRecord));
        } catch (Throwable th) {
            // Every failure, including checked keystore exceptions from deleteEntry, leaves the
            // method unchecked; sneakyThrow never returns normally.
            throw sneakyThrow(th);
        }
    }

    public final KeyPair loadKeyPair(DpopKeyRecord dpopKeyRecord) throws DpopKeyException, GeneralSecurityException {
        try {
            KeyStore keyStore = (KeyStore) this.keyStoreProvider.invoke();
            String alias = dpopKeyRecord.ref.alias;
            KeyStore.PrivateKeyEntry privateKeyEntry = null;
            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            // A missing alias, or an entry that is not a private key entry, leaves privateKeyEntry
            // null and gives KEY_MISSING.
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
            }
            if (privateKeyEntry == null) {
                throw new DpopKeyException(DpopKeyError.KEY_MISSING);
            }
            DpopKeyBackend expected = dpopKeyRecord.backend;
            PrivateKey privateKey = privateKeyEntry.getPrivateKey();
            DpopKeyBackend actual = detectBackend(privateKey);
            // The recorded and actual backends must match, with one allowance: a record of
            // KEYSTORE_HARDWARE accepts a key now reported as STRONGBOX. A record of STRONGBOX
            // with an actual KEYSTORE_HARDWARE throws KEY_MISMATCH. A null record always throws,
            // because detectBackend never returns null.
            if (expected != actual && (expected != DpopKeyBackend.KEYSTORE_HARDWARE || actual != DpopKeyBackend.STRONGBOX)) {
                throw new DpopKeyException(DpopKeyError.KEY_MISMATCH);
            }
            // The public key comes from the entry's certificate, and the private key is read from
            // the entry a second time.
            return new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
        } catch (GeneralSecurityException e) {
            // An invalidated key anywhere in the cause chain counts as a missing key
            Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            ArrayList<Throwable> causes = new ArrayList<>();
            // The identity set ends the walk if the causes form a cycle, and the size check stops
            // it at 16 throwables, the first of which is e itself.
            for (Throwable cause = e; cause != null && seen.add(cause) && causes.size() < 16; cause = cause.getCause()) {
                causes.add(cause);
            }
            if (!causes.isEmpty()) {
                for (Throwable cause : causes) {
                    // The match is on the exact class name, so a subclass of that exception is not
                    // recognised.
                    if (cause.getClass().getName().equals("android.security.keystore.KeyPermanentlyInvalidatedException")) {
                        throw new DpopKeyException(DpopKeyError.KEY_MISSING);
                    }
                }
            }
            // Other security failures, such as the unknown-protection error from detectBackend,
            // are rethrown unchanged.
            throw e;
        }
    }

    // Rethrows checked keystore exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
