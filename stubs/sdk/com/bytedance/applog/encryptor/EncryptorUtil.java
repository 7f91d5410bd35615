/*
 * Stand-in for the AppLog SDK's payload encryptor (vendor, not public). Its key and format belong
 * to the vendor's log server, which isn't here: nothing can be encrypted for it, so a() answers
 * null, which its caller (unnamed.AppSupport.gzipEncrypt, "ByteArray?") passes on as "no data".
 */
package com.bytedance.applog.encryptor;

public final class EncryptorUtil {
    private EncryptorUtil() {
    }

    /** Encrypts the first length bytes of data; null when it cannot. */
    public static byte[] a(int length, byte[] data) {
        return null;
    }
}
