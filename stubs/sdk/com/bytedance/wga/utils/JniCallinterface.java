/*
 * Stand-in for the secure-access agent's native helper (com.bytedance.wga.utils), which is not
 * published. The native library is not here, so setFdBlock(fd) can't change the descriptor and
 * reports failure (false).
 */
package com.bytedance.wga.utils;

public final class JniCallinterface {
    private JniCallinterface() {
    }

    public static boolean setFdBlock(int fd) {
        return false;
    }
}
