/*
 * Stand-in for Android's keystore ("AndroidKeyStore" JCA provider) on the Robolectric host, which
 * has none. Key pairs made from a KeyGenParameterSpec are real EC keys (the JDK's provider makes
 * and signs with them), kept in memory under the spec's alias with a self-signed X.509 certificate
 * over the public key (Bouncy Castle; a device's chain would end at the maker's attestation root),
 * so KeyStore.getEntry gives a PrivateKeyEntry and getCertificateChain X.509 certificates as on a
 * device.
 * KeyFactory.getKeySpec(key, KeyInfo.class) describes a key as kept in software (security level
 * SOFTWARE, not in secure hardware). Installed by the host's test application
 * (com.bytedance.topgo.TestTopGoApplication) before the app starts; never part of the app.
 */
package host;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InMemoryAndroidKeyStore extends Provider {
    public static final String NAME = "AndroidKeyStore";
    /** The key pairs, by alias. */
    public static final Map<String, KeyPair> keys = new ConcurrentHashMap<>();
    /** Each pair's self-signed certificate, by alias. */
    static final Map<String, X509Certificate> certificates = new ConcurrentHashMap<>();

    public InMemoryAndroidKeyStore() {
        super(NAME, "1.0", "in-memory stand-in of the Android keystore for the Robolectric host");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.EC", EcGenerator.class.getName());
        put("KeyFactory.EC", InfoFactory.class.getName());
    }

    /**
     * Registers a fresh provider (one left by another Robolectric sandbox would see that sandbox's
     * Android classes) and forgets the keys of the previous app run.
     */
    public static synchronized void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new InMemoryAndroidKeyStore());
        keys.clear();
        certificates.clear();
    }

    public static final class EcGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = null;
                for (Provider p : Security.getProviders("KeyPairGenerator.EC")) {
                    if (generator == null && !NAME.equals(p.getName())) {
                        generator = KeyPairGenerator.getInstance("EC", p);
                    }
                }
                generator.initialize(spec.getAlgorithmParameterSpec());
                KeyPair pair = generator.generateKeyPair();
                // subject, serial and validity as the spec gives them (or its defaults), as on a device
                certificates.put(spec.getKeystoreAlias(), new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(spec.getCertificateSubject(), spec.getCertificateSerialNumber(),
                                spec.getCertificateNotBefore(), spec.getCertificateNotAfter(), spec.getCertificateSubject(), pair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate()))));
                keys.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = keys.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        /** As on a device, a key entry is read without a password. */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            KeyPair pair = keys.get(alias);
            return pair == null ? null : new KeyStore.PrivateKeyEntry(pair.getPrivate(), engineGetCertificateChain(alias));
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return keys.containsKey(alias) ? certificates.get(alias) : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
            certificates.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** KeyInfo of a stored private key: kept in software, not in secure hardware. */
    public static final class InfoFactory extends KeyFactorySpi {
        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("not supported");
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("not supported");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            if (!KeyInfo.class.isAssignableFrom(keySpec)) {
                throw new InvalidKeySpecException("only KeyInfo");
            }
            String alias = null;
            for (Map.Entry<String, KeyPair> entry : keys.entrySet()) {
                if (entry.getValue().getPrivate().equals(key)) {
                    alias = entry.getKey();
                }
            }
            if (alias == null) {
                throw new InvalidKeySpecException("not a key of this keystore");
            }
            return (T) softwareKeyInfo(alias);
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new InvalidKeyException("not supported");
        }
    }

    /** KeyInfo's constructor is hidden: fill it by parameter type, then set the security level. */
    static KeyInfo softwareKeyInfo(String alias) throws InvalidKeySpecException {
        try {
            Constructor<?> widest = null;
            for (Constructor<?> c : KeyInfo.class.getDeclaredConstructors()) {
                if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                    widest = c;
                }
            }
            Class<?>[] types = widest.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Class<?> t = types[i];
                if (t == String.class) {
                    args[i] = alias;
                } else if (t == boolean.class) {
                    args[i] = false;
                } else if (t == int.class) {
                    args[i] = 0;
                } else if (t == long.class) {
                    args[i] = 0L;
                } else if (t == String[].class) {
                    args[i] = new String[0];
                } else {
                    args[i] = null;
                }
            }
            widest.setAccessible(true);
            KeyInfo info = (KeyInfo) widest.newInstance(args);
            for (String name : new String[]{"mSecurityLevel", "mInsideSecureHardware"}) {
                try {
                    Field field = KeyInfo.class.getDeclaredField(name);
                    field.setAccessible(true);
                    if (field.getType() == int.class) {
                        field.setInt(info, 0); // KeyProperties.SECURITY_LEVEL_SOFTWARE
                    } else {
                        field.setBoolean(info, false);
                    }
                } catch (NoSuchFieldException ignored) {
                    // older KeyInfo: no security level field
                }
            }
            return info;
        } catch (ReflectiveOperationException e) {
            throw new InvalidKeySpecException(e);
        }
    }
}
