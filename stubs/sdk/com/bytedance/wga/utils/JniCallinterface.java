/*
 * Stand-in for the WGA JNI bridge (the app's native helper library, not public): setFdBlock clears
 * O_NONBLOCK on a file descriptor, done here with android.system.Os on a duplicate of it (the flag
 * belongs to the open file, so the original descriptor changes too).
 */
package com.bytedance.wga.utils;

import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;

public final class JniCallinterface {
    private JniCallinterface() {
    }

    /** Makes the descriptor blocking; false when it could not. */
    public static boolean setFdBlock(int fd) {
        if (fd < 0) {
            return false;
        }
        try (ParcelFileDescriptor dup = ParcelFileDescriptor.fromFd(fd)) {
            FileDescriptor descriptor = dup.getFileDescriptor();
            int flags = Os.fcntlInt(descriptor, OsConstants.F_GETFL, 0);
            Os.fcntlInt(descriptor, OsConstants.F_SETFL, flags & ~OsConstants.O_NONBLOCK);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
