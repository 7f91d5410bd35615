/*
 * Stand-in for the analytics SDK's native payload encryptor (com.bytedance.applog.encryptor),
 * which is not published. There is no encryptor here: a(size, data) reports failure with null,
 * as the real one does when it cannot encrypt.
 */
package com.bytedance.applog.encryptor;

public final class EncryptorUtil {
    private EncryptorUtil() {
    }

    public static byte[] a(int size, byte[] data) {
        return null;
    }
}
