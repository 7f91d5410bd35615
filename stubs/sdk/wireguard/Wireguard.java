/*
 * Stand-in for the tunnel engine's Java face (package wireguard, a native library that can't be
 * had here). Only the members the app calls are written; each does its work in plain Java.
 * The BYOD certificate helpers are in ByodCerts.
 */
package wireguard;

public final class Wireguard {
    private Wireguard() {
    }

    /**
     * A new P-256 key and a PKCS#10 request for it, subject CN=commonName, O=organization,
     * OU=unit, UID=deviceId: "csr PEM|private key PEM (PKCS#8)".
     */
    public static String createCSR4BYOD(String commonName, String organization, String unit, String deviceId) throws Exception {
        return ByodCerts.createCsr(commonName, organization, unit, deviceId);
    }

    /**
     * The key (PEM from createCSR4BYOD) with the issued chain (PEM, leaf first) as a PKCS#12
     * with an empty password, in the seven '|' fields ByodCerts.p12Fields describes; the first is
     * the PKCS#12 in Base64.
     */
    public static String generateWifiP12Cert4BYOD(String privateKeyPem, String certChainPem) throws Exception {
        return ByodCerts.p12Fields(privateKeyPem, certChainPem);
    }
}
